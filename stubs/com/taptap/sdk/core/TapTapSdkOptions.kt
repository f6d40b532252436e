// Stand-in for the TapTap SDK (tap-core): the client's credentials and settings.
package com.taptap.sdk.core

class TapTapSdkOptions(val clientId: String, val clientToken: String, val region: Int) {
  var enableLog: Boolean = false
  var screenOrientation: Int = 0
}
