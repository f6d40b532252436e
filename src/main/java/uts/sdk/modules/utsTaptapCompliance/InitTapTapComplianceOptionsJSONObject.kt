/*
 * Holds, as JSON fields, the init options that arrive from JS. initTapTapComplianceByJs and
 * startTapTapComplianceByJs copy its fields into InitTapTapComplianceOptions.
 */
package uts.sdk.modules.utsTaptapCompliance

import io.dcloud.uts.UTSJSONObject

open class InitTapTapComplianceOptionsJSONObject : UTSJSONObject() {
  /**
   * Reading this before it is assigned throws UninitializedPropertyAccessException.
   */
  lateinit var clientId: String
  lateinit var clientToken: String
  var enableLog: Boolean? = null
  var showSwitchAccount: Boolean? = null
  var useAgeRange: Boolean? = null
  var screenOrientation: Number? = null
  var analyticsChannel: String? = null
  var disableAutoLogDeviceLogin: Boolean? = null
  var includeCompliance: Boolean? = null
}
