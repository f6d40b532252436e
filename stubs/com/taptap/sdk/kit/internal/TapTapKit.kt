// Stand-in for the TapTap SDK (tap-core): whether TapTapSdk.init has run in this process.
package com.taptap.sdk.kit.internal

object TapTapKit {
  internal var initialized = false

  fun isInitialized(): Boolean = initialized
}
