// Stand-in for the TapTap SDK (tap-core): init keeps the options it was given and marks the kit initialized.
package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.kit.internal.TapTapKit

object TapTapSdk {
  var sdkOptions: TapTapSdkOptions? = null
    private set
  /** The module options after the SDK options, such as compliance and analytics. */
  var moduleOptions: List<Any> = emptyList()
    private set

  fun init(context: Context, sdkOptions: TapTapSdkOptions, vararg options: Any) {
    this.sdkOptions = sdkOptions
    moduleOptions = options.toList()
    TapTapKit.initialized = true
  }
}
