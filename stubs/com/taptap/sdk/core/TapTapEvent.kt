// Stand-in for the TapTap SDK (tap-core): the analytics client. It keeps the user and the events in
// memory; nothing is uploaded.
package com.taptap.sdk.core

import org.json.JSONObject

object TapTapEvent {
  var userId: String? = null
    private set
  var userProperties: JSONObject? = null
    private set
  val events = mutableListOf<Pair<String, JSONObject>>()

  fun setUserId(userId: String, properties: JSONObject? = null) {
    this.userId = userId
    userProperties = properties
  }

  fun clearUser() {
    userId = null
    userProperties = null
  }

  fun logEvent(name: String, properties: JSONObject) {
    events.add(name to properties)
  }
}
