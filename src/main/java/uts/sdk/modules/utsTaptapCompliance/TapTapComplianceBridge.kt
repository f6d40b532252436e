/*
 * Connects a uni-app JavaScript layer to the TapTap SDK: it initializes the SDK, starts and exits
 * the compliance flow, wraps analytics calls and sends compliance results back to JavaScript.
 * initSdk registers sdkCallback once the kit is up, and startup polls on the main handler until
 * the kit is ready before calling TapTapCompliance.startup. Each SDK result goes through
 * sdkCallback, then forwardToJs on the main thread, which calls dispatchComplianceToJs and
 * schedules several evaluations of an emit script in the app's web layer. The flags below are
 * shared by the public calls, the polling loop and the SDK callback, and nothing in this object
 * synchronizes them.
 */
package uts.sdk.modules.utsTaptapCompliance

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.taptap.sdk.compliance.TapTapCompliance
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapEvent
import com.taptap.sdk.core.TapTapEventOptions
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.toString
import io.dcloud.uts.toString_number_nullable

import org.json.JSONObject

object TapTapComplianceBridge {

	private const val TAG = "TapTapComplianceBridge"

	/**
	 * With 250 ms between checks, waitAndStartup checks the kit at attempts 0 through 80, which is
	 * 81 checks. It reports a timeout after 80 delays, about 20 s.
	 */
	private const val MAX_WAIT = 80 // 80 * 250ms = 20s

	/**
	 * All delayed work here runs on the main looper: the startup polling, result forwarding and
	 * emit retries.
	 */
	private val mainHandler = Handler(Looper.getMainLooper())

	/**
	 * Stops sdkCallback from being registered twice. Nothing in this object ever resets it to
	 * false.
	 */
	private var listenerRegistered = false

	/**
	 * Holds the value of TapTapKit.isInitialized() as of the last initSdk or exitCompliance.
	 * isSdkReady also checks the live kit state.
	 */
	private var sdkInitialized = false

	/** 已调用 startup */
	private var complianceSessionActive = false

	/**
	 * Time in epoch milliseconds, set when a session starts and again on each SDK callback.
	 */
	private var lastComplianceCallbackAt = 0L

	private var windowFocusListenerAttached = false

	private var focusProbeRunnable: Runnable? = null

	private fun cancelFocusProbe() {
		focusProbeRunnable?.let { mainHandler.removeCallbacks(it) }
		focusProbeRunnable = null
	}

	/**
	 * Called just before TapTapCompliance.startup. If startup delivers an ending code
	 * synchronously, the callback's reset then wins over this flag.
	 */
	private fun beginComplianceSession(activity: Activity) {
		complianceSessionActive = true
		lastComplianceCallbackAt = System.currentTimeMillis()
	}

	private val sdkCallback = object : TapTapComplianceCallback {
		override fun onComplianceResult(code: Int, extra: Map<String, *>?) {
			// Picks the message. A String "msg" is used as is. If there is no "msg", the whole map
			// is stringified. Other values are converted. Example: {"msg":"ok"} gives "ok", and a
			// null extra gives "".
			val rawMsg = extra?.get("msg")
			val msg = when {
				rawMsg is String -> rawMsg
				rawMsg == null -> if (extra != null) (extra.toString(10) ?: "") else ""
				else -> rawMsg.toString_number_nullable(10)
			}
			Log.i(TAG, "onComplianceResult code=$code msg=$msg")
			lastComplianceCallbackAt = System.currentTimeMillis()
			when (code) {
				// Only these four codes end the session. Every other code leaves
				// complianceSessionActive unchanged.
				500, 1000, 1001, 9002 -> {
					complianceSessionActive = false
					cancelFocusProbe()
				}
			}
			// Posted so that forwarding to JS runs on the main thread, whatever thread the SDK
			// calls back on.
			mainHandler.post { forwardToJs(code, msg) }
		}
	}

	/**
	 * A failure in dispatchComplianceToJs is only logged, so the retried emits are still
	 * scheduled.
	 */
	private fun forwardToJs(code: Int, msg: String) {
		try {
			dispatchComplianceToJs(code, msg)
		} catch (e: Throwable) {
			Log.w(TAG, "dispatchComplianceToJs threw", e)
		}
		emitComplianceDispatchWithRetry(code, msg)
	}

	/** 按多个延迟重复补发 emit */
	private fun emitComplianceDispatchWithRetry(code: Int, extra: String) {
		// Six emits go out at 0, 150, 400, 900, 1800 and 3200 ms. One result can reach JS
		// listeners up to six times, so the listeners must handle duplicates.
		val delays = longArrayOf(0L, 150L, 400L, 900L, 1800L, 3200L)
		delays.forEach { delay ->
			mainHandler.postDelayed({
				emitComplianceDispatch(code, extra)
			}, delay)
		}
	}

	/**
	 * Backslashes are escaped first so that the backslashes added by later replacements are not
	 * doubled. Example: it's becomes it\'s. Carriage returns are dropped.
	 */
	private fun escapeJsString(raw: String): String {
		return raw
			.replace("\\", "\\\\")
			.replace("'", "\\'")
			.replace("\"", "\\\"")
			.replace("\n", "\\n")
			.replace("\r", "")
	}

	/**
	 * The generated function first tries uni.$emit in the current JS context and returns on
	 * success. Otherwise it runs an emit inside every plus webview, escaping single quotes in
	 * extra a second time for that nested string.
	 */
	private fun buildEmitJs(code: Int, extra: String): String {
		val safe = escapeJsString(extra)
		return "(function(){" +
			"var p={code:$code,extra:'$safe'};" +
			"try{if(typeof uni!=='undefined'&&uni.\$emit){uni.\$emit('taptap-compliance-native-dispatch',p);console.log('[TapTapCompliance] evalJS emit ok',p.code);return;}}catch(e){console.error('[TapTapCompliance] emit',e);}" +
			"try{if(typeof plus!=='undefined'&&plus.webview&&plus.webview.all){var ws=plus.webview.all();for(var i=0;i<ws.length;i++){try{ws[i].evalJS(\"try{uni.\$emit('taptap-compliance-native-dispatch',{code:\"+p.code+\",extra:'\"+p.extra.replace(/'/g,\"\\\\'\")+\"'});}catch(e){}\");}catch(x){}}}}catch(e2){console.error('[TapTapCompliance] webview emit',e2);}" +
			"})();"
	}

	@JvmStatic
	fun emitComplianceDispatch(code: Int, extra: String) {
		Log.i(TAG, "emitComplianceDispatch code=$code")
		val js = buildEmitJs(code, extra)
		val activity = UTSAndroid.getUniActivity() ?: run {
			Log.w(TAG, "emitComplianceDispatch: activity is null")
			return
		}
		activity.runOnUiThread {
			if (!evalJsOnUniApp(activity, js)) {
				Log.e(TAG, "emitComplianceDispatch evalJS failed code=$code")
			}
		}
	}

	/**
	 * Tries targets in order: fields on the activity and its superclasses whose type name matches,
	 * then the activity itself, then the first WebView in the view tree. It returns true at the
	 * first target that accepts a one-String method from methodNames.
	 */
	private fun evalJsOnUniApp(activity: Activity, js: String): Boolean {
		val methodNames = arrayOf("evalJS", "runOnJavaScript", "executeScript")
		try {
			var cls: Class<*>? = activity.javaClass
			while (cls != null) {
				for (field in cls.declaredFields) {
					val typeName = field.type.name
					if (typeName.contains("Web", true) ||
						typeName.contains("Ada", true) ||
						typeName.contains("IWebview", true) ||
						typeName.contains("Page", true)) {
						try {
							field.isAccessible = true
							// Null fields are skipped, and access or invoke errors are swallowed
							// so the scan goes on.
							val webview = field.get(activity) ?: continue
							if (invokeEvalJs(webview, methodNames, js)) {
								Log.i(TAG, "evalJS ok via field ${field.name}")
								return true
							}
						} catch (_: Exception) {}
					}
				}
				cls = cls.superclass
			}
			if (invokeEvalJs(activity, methodNames, js)) {
				Log.i(TAG, "evalJS ok via activity")
				return true
			}
			if (evalJsViaWebViewHierarchy(activity, js)) return true
		} catch (e: Exception) {
			Log.e(TAG, "evalJsOnUniApp error", e)
		}
		return false
	}

	/**
	 * Only the first WebView found is used. True means the evaluation was queued with post, not
	 * that the script ran.
	 */
	private fun evalJsViaWebViewHierarchy(activity: Activity, js: String): Boolean {
		val root = activity.window?.decorView ?: return false
		val webViews = ArrayList<WebView>()
		collectWebViews(root, webViews)
		for (webView in webViews) {
			try {
				webView.post {
					try {
						webView.evaluateJavascript(js, null)
					} catch (_: Exception) {}
				}
				Log.i(TAG, "evalJS ok via WebView hierarchy")
				return true
			} catch (_: Exception) {}
		}
		return false
	}

	/**
	 * Depth-first search. It does not look inside the children of a WebView.
	 */
	private fun collectWebViews(root: View, out: ArrayList<WebView>) {
		if (root is WebView) {
			out.add(root)
			return
		}
		if (root is ViewGroup) {
			for (i in 0 until root.childCount) {
				collectWebViews(root.getChildAt(i), out)
			}
		}
	}

	/**
	 * getMethod sees public methods only, inherited ones included. Success means invoke did not
	 * throw.
	 */
	private fun invokeEvalJs(target: Any, methodNames: Array<String>, js: String): Boolean {
		for (name in methodNames) {
			try {
				val m = target.javaClass.getMethod(name, String::class.java)
				m.invoke(target, js)
				return true
			} catch (_: Exception) {}
		}
		return false
	}

	@JvmStatic
	fun isSdkReady(): Boolean {
		return sdkInitialized && TapTapKit.isInitialized()
	}

	/**
	 * TapTapKit 是否已初始化
	 */
	@JvmStatic
	fun isTapKitInitialized(): Boolean {
		val ready = TapTapKit.isInitialized()
		Log.i(TAG, "isTapKitInitialized kitReady=$ready sdkInitialized=$sdkInitialized")
		return ready
	}

	@JvmStatic
	fun setAnalyticsUserId(userId: String, propertiesJson: String?): Boolean {
		if (userId.isBlank()) return false
		if (!TapTapKit.isInitialized()) {
			Log.w(TAG, "setAnalyticsUserId skipped: TapTapKit not initialized")
			return false
		}
		return try {
			val props = parseAnalyticsJson(propertiesJson)
			if (props != null) {
				TapTapEvent.setUserId(userId, props)
			} else {
				TapTapEvent.setUserId(userId)
			}
			Log.i(TAG, "setAnalyticsUserId ok")
			true
		} catch (e: Throwable) {
			Log.e(TAG, "setAnalyticsUserId failed", e)
			false
		}
	}

	@JvmStatic
	fun clearAnalyticsUser() {
		if (!TapTapKit.isInitialized()) {
			Log.w(TAG, "clearAnalyticsUser skipped: TapTapKit not initialized")
			return
		}
		try {
			TapTapEvent.clearUser()
			Log.i(TAG, "clearAnalyticsUser ok")
		} catch (e: Throwable) {
			Log.e(TAG, "clearAnalyticsUser failed", e)
		}
	}

	@JvmStatic
	fun logAnalyticsEvent(name: String, propertiesJson: String?): Boolean {
		if (name.isBlank()) return false
		if (!TapTapKit.isInitialized()) {
			Log.w(TAG, "logAnalyticsEvent skipped: TapTapKit not initialized")
			return false
		}
		return try {
			val props = parseAnalyticsJson(propertiesJson) ?: JSONObject()
			TapTapEvent.logEvent(name, props)
			Log.i(TAG, "logAnalyticsEvent ok name=$name")
			true
		} catch (e: Throwable) {
			Log.e(TAG, "logAnalyticsEvent failed name=$name", e)
			false
		}
	}

	/**
	 * Returns null for null, blank or malformed input, and logs the raw text when it is malformed.
	 */
	private fun parseAnalyticsJson(raw: String?): JSONObject? {
		if (raw.isNullOrBlank()) return null
		return try {
			JSONObject(raw)
		} catch (e: Exception) {
			Log.w(TAG, "invalid analytics properties json: $raw", e)
			null
		}
	}

	private fun registerListenerIfNeeded() {
		if (!listenerRegistered) {
			TapTapCompliance.registerComplianceCallback(sdkCallback)
			listenerRegistered = true
		}
	}

	/** 补注册回调 */
	@JvmStatic
	fun ensureListener() {
		if (!listenerRegistered && isSdkReady()) {
			registerListenerIfNeeded()
		}
	}

	@JvmStatic
	fun initSdk(
		context: Context,
		clientId: String,
		clientToken: String,
		enableLog: Boolean,
		showSwitchAccount: Boolean = true,
		useAgeRange: Boolean = true,
		screenOrientation: Int = 0,
		analyticsChannel: String = "taptap",
		disableAutoLogDeviceLogin: Boolean = false,
		includeCompliance: Boolean = true
	): Boolean {
		if (clientId.isBlank() || clientToken.isBlank()) return false
		val appContext = context.applicationContext ?: context

		// When the kit is already up, all options are ignored and the listener is registered even
		// if includeCompliance is false.
		if (TapTapKit.isInitialized()) {
			sdkInitialized = true
			registerListenerIfNeeded()
			Log.i(TAG, "initSdk: TapTapKit already initialized")
			return true
		}

		val sdkOptions = TapTapSdkOptions(clientId, clientToken, 0)
		sdkOptions.enableLog = enableLog
		sdkOptions.screenOrientation = screenOrientation
		val complianceOptions = TapTapComplianceOptions(showSwitchAccount, useAgeRange)
		// Surrounding whitespace is trimmed, so " abc " becomes "abc". Blank input falls back to
		// "taptap".
		val channel = analyticsChannel.trim().ifBlank { "taptap" }
		val eventOptions = TapTapEventOptions.builder()
			.channel(channel)
			.autoIAPEventEnabled(false)
			.overrideBuiltInParameters(false)
			.disableAutoLogDeviceLogin(disableAutoLogDeviceLogin)
			.disableReflectionOAID(true)
			.build()
		// Init exceptions are only logged. Success is decided afterwards by
		// TapTapKit.isInitialized().
		try {
			if (includeCompliance) {
				TapTapSdk.init(appContext, sdkOptions, complianceOptions, eventOptions)
			} else {
				TapTapSdk.init(appContext, sdkOptions, eventOptions)
			}
		} catch (e: Throwable) {
			Log.e(TAG, "initSdk failed", e)
		}

		sdkInitialized = TapTapKit.isInitialized()

		if (sdkInitialized) {
			if (includeCompliance) {
				registerListenerIfNeeded()
			}
			Log.i(TAG, "initSdk done includeCompliance=$includeCompliance")
		} else {
			Log.e(TAG, "initSdk done but TapTapKit not initialized")
		}
		return sdkInitialized
	}

	@JvmStatic
	fun startup(userIdentifier: String): Boolean {
		if (userIdentifier.isBlank()) return false
		val activity = UTSAndroid.getUniActivity() ?: run {
			Log.w(TAG, "startup: activity is null")
			return false
		}
		mainHandler.post { waitAndStartup(activity, userIdentifier, 0) }
		return true
	}

	/**
	 * A timeout or a startup exception is reported as code 1200 through forwardToJs, the same path
	 * SDK results take.
	 */
	private fun waitAndStartup(activity: Activity, userIdentifier: String, attempt: Int) {
		if (TapTapKit.isInitialized()) {
			Log.i(TAG, "TapTapCompliance.startup $userIdentifier")
			try {
				beginComplianceSession(activity)
				TapTapCompliance.startup(activity, userIdentifier)
			} catch (e: Throwable) {
				Log.e(TAG, "startup failed", e)
				forwardToJs(1200, e.message ?: "startup 异常")
			}
			return
		}
		if (attempt >= MAX_WAIT) {
			Log.e(TAG, "TapTapKit init timeout")
			forwardToJs(1200, "TapTap SDK 初始化超时")
			return
		}
		mainHandler.postDelayed({ waitAndStartup(activity, userIdentifier, attempt + 1) }, 250)
	}

	@JvmStatic
	fun exitCompliance() {
		complianceSessionActive = false
		cancelFocusProbe()
		try {
			TapTapCompliance.exit()
		} catch (e: Exception) {
			Log.e(TAG, "exitCompliance failed", e)
		}
		sdkInitialized = TapTapKit.isInitialized()
		Log.i(TAG, "exitCompliance done, kitInit=$sdkInitialized")
	}
}
