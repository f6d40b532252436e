// Stand-in for the TapTap SDK (tap-compliance). Real-name and anti-addiction checks run on TapTap's
// servers, which can't be reached here, so startup never passes a player: it answers 1200, the
// code for a client or network failure.
package com.taptap.sdk.compliance

import android.app.Activity

object TapTapCompliance {
  /** The registered callback; a test may deliver other codes through it. */
  var callback: TapTapComplianceCallback? = null
    private set
  var userIdentifier: String? = null
    private set

  fun registerComplianceCallback(callback: TapTapComplianceCallback) {
    this.callback = callback
  }

  fun startup(activity: Activity, userIdentifier: String) {
    this.userIdentifier = userIdentifier
    callback?.onComplianceResult(1200, mapOf("msg" to "compliance server can't be reached"))
  }

  fun exit() {
    userIdentifier = null
  }
}
