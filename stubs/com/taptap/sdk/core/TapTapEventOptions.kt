// Stand-in for the TapTap SDK (tap-core): the analytics settings and their builder.
package com.taptap.sdk.core

/**
 * Builder gathers analytics settings (empty channel, autoIAPEventEnabled true, the other flags
 * false by default); build() copies them into read-only fields.
 */
class TapTapEventOptions private constructor(
  val channel: String,
  val autoIAPEventEnabled: Boolean,
  val overrideBuiltInParameters: Boolean,
  val disableAutoLogDeviceLogin: Boolean,
  val disableReflectionOAID: Boolean,
) {
  class Builder {
    private var channel = ""
    private var autoIAPEventEnabled = true
    private var overrideBuiltInParameters = false
    private var disableAutoLogDeviceLogin = false
    private var disableReflectionOAID = false

    fun channel(value: String) = apply { channel = value }
    fun autoIAPEventEnabled(value: Boolean) = apply { autoIAPEventEnabled = value }
    fun overrideBuiltInParameters(value: Boolean) = apply { overrideBuiltInParameters = value }
    fun disableAutoLogDeviceLogin(value: Boolean) = apply { disableAutoLogDeviceLogin = value }
    fun disableReflectionOAID(value: Boolean) = apply { disableReflectionOAID = value }

    fun build() = TapTapEventOptions(channel, autoIAPEventEnabled, overrideBuiltInParameters,
      disableAutoLogDeviceLogin, disableReflectionOAID)
  }

  companion object {
    fun builder() = Builder()
  }
}
