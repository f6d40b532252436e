// Stand-in for the TapTap SDK (tap-compliance): receives a compliance result.
package com.taptap.sdk.compliance

interface TapTapComplianceCallback {
  fun onComplianceResult(code: Int, extra: Map<String, *>?)
}
