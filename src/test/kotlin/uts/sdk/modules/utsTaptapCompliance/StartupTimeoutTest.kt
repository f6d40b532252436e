/*
 * Checks that startup with no initialized kit returns true at once and reports 1200 with the
 * timeout message only after 20 seconds of main-looper time: nothing after 19 seconds, one call
 * after 21.
 */
package uts.sdk.modules.utsTaptapCompliance

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** In a process of its own: the kit is never initialized here. */
@RunWith(RobolectricTestRunner::class)
class StartupTimeoutTest {
  @Test
  fun startup_withoutKit_gives1200After20Seconds() {
    attachHost()
    val callback = RecordingCallback()
    registerTapTapComplianceCallbackByJs(callback)

    assertTrue(TapTapComplianceBridge.startup("user-1"))
    runMainLooper(19)
    assertTrue(callback.calls.isEmpty())
    runMainLooper(2)
    assertEquals(listOf<Pair<Any?, Any?>>(1200 to "TapTap SDK 初始化超时"), callback.calls)
  }
}
