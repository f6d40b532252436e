/*
 * Calls the plugin's JS-facing functions once, in the order a page would, inside a Robolectric
 * Activity and WebView, and prints each result instead of asserting. The callback is registered
 * first so the dispatch and the start result have somewhere to go. Main-looper time is then idled
 * so posted work reaches the callback and the WebView before the last script is read and the
 * session is exited.
 */
package uts.sdk.modules.utsTaptapCompliance

import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Plays the uni-app host: a page WebView in an Activity, and the JS side's calls. Not a test. */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    // Sends android.util.Log output, which the console object writes to, to standard output.
    ShadowLog.stream = System.out
    val webView = attachHost()

    registerTapTapComplianceCallbackByJs(object : UTSCallback() {
      override fun invoke(vararg args: Any?) = println("JS callback: code=${args[0]} extra=${args[1]}")
    })
    val options = InitTapTapComplianceOptionsJSONObject().apply {
      clientId = "example-client-id"
      clientToken = "example-client-token"
      includeCompliance = true
      analyticsChannel = "example"
    }
    val init = initTapTapComplianceByJs(options)
    println("initTapTapComplianceByJs: success=${init.success} message=${init.message}")
    println("tapTapAnalyticsIsReadyByJs: ${tapTapAnalyticsIsReadyByJs()}")
    println("tapTapAnalyticsSetUserByJs: " + tapTapAnalyticsSetUserByJs(TapTapAnalyticsSetUserOptionsJSONObject().apply {
      userId = "player-1"
      propertiesJson = """{"level":3}"""
    }))
    println("tapTapAnalyticsLogEventByJs: ${tapTapAnalyticsLogEventByJs("level_up", """{"level":4}""")}")
    tapTapAnalyticsClearUserByJs()
    println("tapTapAnalyticsClearUserByJs: done")
    dispatchComplianceToJsByJs(500, "dispatched from JS")
    println("startTapTapComplianceByJs: ${startTapTapComplianceByJs(options, "player-1")}")
    // Four seconds of main-looper time let the posted dispatch and start results run.
    runMainLooper(4)
    println("WebView's last script: ${lastScript(webView)}")
    exitTapTapComplianceByJs()
    println("exitTapTapComplianceByJs: done")
    println("tapTapAnalyticsIsReadyByJs: ${tapTapAnalyticsIsReadyByJs()}")
  }
}
