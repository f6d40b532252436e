/*
 * Checks how compliance results travel to the registered JS callback and into the page WebView.
 * The steps run in name order because the TapTapCompliance callback, its user identifier and the
 * kit state outlive each step. JUnit builds a new instance for each step, so each step attaches a
 * fresh host and a fresh RecordingCallback whose calls start empty.
 */
package uts.sdk.modules.utsTaptapCompliance

import android.webkit.WebView
import com.taptap.sdk.compliance.TapTapCompliance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

/** Steps in name order: the callback, the listener and the kit stay registered for the process. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ComplianceTest {
  private lateinit var webView: WebView
  private val callback = RecordingCallback()

  @Before
  fun host() {
    webView = attachHost()
    registerTapTapComplianceCallbackByJs(callback)
  }

  @Test
  fun a_dispatch_reachesCallbackAndEmitsEscapedIntoWebView() {
    dispatchComplianceToJsByJs(7, "it's \\ \"x\"\r\nend")
    assertEquals(listOf<Pair<Any?, Any?>>(7 to "it's \\ \"x\"\r\nend"), callback.calls)

    runMainLooper(1)
    // Escaping traced: the extra it's \ "x", then CR LF, then end becomes it\'s \\ \"x\"\nend
    // between single quotes, with the CR dropped.
    assertEquals(
      "var p={code:7,extra:'it\\'s \\\\ \\\"x\\\"\\nend'};",
      Regex("var p=\\{.*?\\};").find(lastScript(webView)!!)!!.value)
    assertTrue(lastScript(webView)!!.contains("uni.\$emit('taptap-compliance-native-dispatch',p)"))
  }

  @Test
  fun b_start_sendsTrimmedIdentifierAndForwards1200() {
    assertFalse(startTapTapComplianceByJs(initOptions(), "   "))
    assertTrue(startTapTapComplianceByJs(initOptions(), " user-1 "))
    runMainLooper(4)

    assertEquals("user-1", TapTapCompliance.userIdentifier)
    // Only the 1200 arrives, because the blank identifier is refused before anything reaches the
    // callback.
    assertEquals(listOf<Pair<Any?, Any?>>(1200 to "compliance server can't be reached"), callback.calls)
    assertTrue(lastScript(webView)!!.contains("code:1200,"))
  }

  @Test
  fun c_exit_endsTheSession() {
    exitTapTapComplianceByJs()
    assertNull(TapTapCompliance.userIdentifier)
    assertTrue(tapTapAnalyticsIsReadyByJs())
  }

  @Test
  fun d_sdkResult_msgIsTheExtrasMsgElseItsJsonElseEmpty() {
    val sdk = TapTapCompliance.callback!!
    // Traced: a String msg passes as is, no msg gives the extras as JSON, msg 42 gives "42", and
    // null extras give the empty string.
    sdk.onComplianceResult(500, mapOf("msg" to "passed", "age" to 18))
    sdk.onComplianceResult(1030, mapOf("age" to 8))
    sdk.onComplianceResult(1000, mapOf("msg" to 42))
    sdk.onComplianceResult(9002, null)
    runMainLooper(1)
    assertEquals(
      listOf<Pair<Any?, Any?>>(500 to "passed", 1030 to """{"age":8}""", 1000 to "42", 9002 to ""),
      callback.calls)
  }

  @Test
  fun e_throwingUserCallback_stillEmits() {
    registerTapTapComplianceCallbackByJs(object : RecordingCallback() {
      override fun invoke(vararg args: Any?) = throw IllegalStateException("page gone")
    })
    dispatchComplianceToJsByJs(1001, "x")
    runMainLooper(1)
    // The throwing callback replaced the recording one, yet the script for 1001 still reaches the
    // WebView.
    assertTrue(lastScript(webView)!!.contains("code:1001,"))
  }
}
