package uts.sdk.modules.utsTaptapCompliance

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The host's part: an Activity whose page is a WebView, handed to the runtime. */
fun attachHost(): WebView {
  val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  val webView = WebView(activity)
  activity.setContentView(webView)
  UTSAndroid.attach(activity, activity.applicationContext)
  return webView
}

/** A JS callback that records each (code, extra) it gets. */
open class RecordingCallback : UTSCallback() {
  val calls = mutableListOf<Pair<Any?, Any?>>()

  override fun invoke(vararg args: Any?) {
    calls.add(args[0] to args[1])
  }
}

fun runMainLooper(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

fun lastScript(webView: WebView): String? = shadowOf(webView).lastEvaluatedJavascript

fun initOptions(channel: String? = null) = InitTapTapComplianceOptionsJSONObject().apply {
  clientId = " client-id "
  clientToken = "client-token"
  includeCompliance = true
  analyticsChannel = channel
}
