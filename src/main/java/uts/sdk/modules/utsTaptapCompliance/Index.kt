/*
 * Top-level entry points that a JS layer calls to set up TapTap, start compliance, receive
 * compliance codes and report analytics, all forwarded to TapTapComplianceBridge. Each ByJs
 * function copies its JSON-object argument into a typed options object and calls the plain
 * function of the same name. The plain functions trim and check the credentials or identifiers,
 * choose a Context, and only then call the bridge. Compliance codes enter through
 * dispatchComplianceToJs, which calls the stored user callback first and then emits through the
 * bridge. complianceUserCallback and complianceBridgeRegistered are shared by every function here.
 */
package uts.sdk.modules.utsTaptapCompliance

import android.content.Context

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console

/**
 * Holds only the latest callback passed to registerTapTapComplianceCallback, and each new
 * registration replaces it. While it is null, dispatch still emits through the bridge.
 */
var complianceUserCallback: ((Number, String) -> Unit)? = null;
/**
 * Becomes true before the bridge listener is attached, and nothing in this file sets it back to
 * false. After that, every later call to ensureComplianceListenerOnce returns without reaching the
 * bridge.
 */
var complianceBridgeRegistered: Boolean = false;

/**
 * A missing orientation becomes 0. Other values are truncated by toInt, so 1.7 becomes 1.
 */
fun readScreenOrientation(options: InitTapTapComplianceOptions): Int {
  if (options.screenOrientation == null) {
    return 0;
  }
  return options.screenOrientation!!.toInt();
}

/// 将合规码派发给已注册的用户回调与原生桥
///
/// [code] 合规码
/// [extra] JSON 或描述
fun dispatchComplianceToJs(code: Int, extra: String): Unit {
  console.log("[TapTapCompliance] dispatch code=", code, extra);
  // If the user callback throws, the error is logged and swallowed, so the bridge emit after this
  // block still runs.
  complianceUserCallback?.let { cb ->
    try {
      cb(code, extra);
    } catch (e: Throwable) {
      console.error("[TapTapCompliance] user callback error", e);
    }
  }
  TapTapComplianceBridge.emitComplianceDispatch(code, extra);
}

/// 仅注册合规监听一次
fun ensureComplianceListenerOnce(): Unit {
  if (complianceBridgeRegistered) {
    return;
  }
  complianceBridgeRegistered = true;
  TapTapComplianceBridge.ensureListener();
}

/**
 * A null, empty or whitespace-only channel such as "  " falls back to "taptap". Any other value is
 * used trimmed, so " cn " becomes "cn".
 */
fun readAnalyticsChannel(options: InitTapTapComplianceOptions): String {
  val c = options.analyticsChannel?.trim();
  if (c != null && c.isNotEmpty()) {
    return c;
  }
  return "taptap";
}

fun readIncludeCompliance(options: InitTapTapComplianceOptions): Boolean {
  // Null counts as false.
  return options.includeCompliance == true;
}

/// 使用 UTS TapTap 入参初始化官方 TapKit
///
/// [context] 应用或 Activity Context
/// [options] 初始化参数
/// return 是否成功
fun initSdkWithOptions(context: Context, options: InitTapTapComplianceOptions): Boolean {
  // Null flags are resolved here. enableLog, disableAutoLogDeviceLogin and includeCompliance
  // default to false. showSwitchAccount and useAgeRange default to true, because only an explicit
  // false turns them off.
  return TapTapComplianceBridge.initSdk(
    context,
    options.clientId.trim(),
    options.clientToken.trim(),
    options.enableLog == true,
    options.showSwitchAccount != false,
    options.useAgeRange != false,
    readScreenOrientation(options),
    readAnalyticsChannel(options),
    options.disableAutoLogDeviceLogin == true,
    readIncludeCompliance(options),
  );
}

/// 初始化 TapTap SDK
///
/// [options] clientId、clientToken 及 TapKit 配置
/// return 初始化结果与说明，失败时不抛出异常
fun initTapTapCompliance(options: InitTapTapComplianceOptions): InitTapTapComplianceResult {
  val cid = options.clientId.trim();
  val tok = options.clientToken.trim();
  // If either credential is blank after trimming, a failure result is returned and the bridge is
  // never called.
  if (cid.isEmpty() || tok.isEmpty()) {
    return InitTapTapComplianceResult(false, "clientId 或 clientToken 未配置");
  }
  // The current uni activity is preferred, and the app context is used only when there is no
  // activity.
  val ctx: Context? = UTSAndroid.getUniActivity() ?: UTSAndroid.getAppContext();
  if (ctx == null) {
    return InitTapTapComplianceResult(false, "App Context 不可用");
  }
  val inited = initSdkWithOptions(ctx, options);
  if (!inited) {
    return InitTapTapComplianceResult(false, "TapTap SDK 初始化失败");
  }
  // Here the listener is attached only when includeCompliance is true.
  // registerTapTapComplianceCallback attaches it whatever the options say.
  if (readIncludeCompliance(options)) {
    ensureComplianceListenerOnce();
  }
  return InitTapTapComplianceResult(true, "ok");
}

/// 注册合规回调
///
/// [callback] JS 回调，参数为合规码与序列化 JSON 或描述
fun registerTapTapComplianceCallback(callback: (code: Number, extra: String) -> Unit): Unit {
  // This can be called before initialisation, because registering also attaches the bridge
  // listener through the once-only guard.
  complianceUserCallback = callback;
  ensureComplianceListenerOnce();
}

/// 初始化并执行 TapTap startupCompliance
///
/// [options] 与 initTapTapCompliance 一致
/// [userIdentifier] TapTap 合规唯一标识，为空时拒绝启动
/// return 是否已成功调用 startup（异步结果以回调为准）
fun startTapTapCompliance(options: InitTapTapComplianceOptions, userIdentifier: String): Boolean {
  // Unlike initTapTapCompliance, this function needs an Activity and has no fallback to the app
  // context. Every failure is reported only as false plus a console log.
  val uid = userIdentifier.trim();
  if (uid.isEmpty()) {
    return false;
  }
  val cid = options.clientId.trim();
  val tok = options.clientToken.trim();
  if (cid.isEmpty() || tok.isEmpty()) {
    console.log("[TapTapCompliance] startup failed: credentials empty");
    return false;
  }
  val activity = UTSAndroid.getUniActivity();
  if (activity == null) {
    console.log("[TapTapCompliance] startup failed: activity is null");
    return false;
  }
  val inited = initSdkWithOptions(activity, options);
  if (!inited) {
    console.log("[TapTapCompliance] startup failed: initSdk returned false");
    return false;
  }
  // 确保 startup 前合规监听已挂载
  ensureComplianceListenerOnce();
  // The result is the bridge's return value for the trimmed identifier.
  return TapTapComplianceBridge.startup(uid);
}

/// TapKit 是否已初始化，返回 false 时勿上报分析数据。
fun tapTapAnalyticsIsReady(): Boolean {
  return TapTapComplianceBridge.isTapKitInitialized();
}

/// 退出合规。
fun exitTapTapCompliance(): Unit {
  TapTapComplianceBridge.exitCompliance();
}

/// 设置合规侧分析用户标识与属性。
/// userId 去空白后为空时不调用原生层，返回 false。
fun tapTapAnalyticsSetUser(options: TapTapAnalyticsSetUserOptions): Boolean {
  // Only userId is trimmed. propertiesJson, including null, is passed on unchanged.
  val uid = options.userId.trim();
  if (uid.isEmpty()) {
    return false;
  }
  return TapTapComplianceBridge.setAnalyticsUserId(uid, options.propertiesJson);
}

/// 清除合规侧分析用户标识。
fun tapTapAnalyticsClearUser(): Unit {
  TapTapComplianceBridge.clearAnalyticsUser();
}

/// 合规侧自定义事件上报。
/// 事件名去空白后为空时不调用原生层，返回 false。
fun tapTapAnalyticsLogEvent(name: String, propertiesJson: String?): Boolean {
  // Only the name is trimmed. propertiesJson is forwarded as given.
  val n = name.trim();
  if (n.isEmpty()) {
    return false;
  }
  return TapTapComplianceBridge.logAnalyticsEvent(n, propertiesJson);
}

// ================= 以 ByJs 为结尾的函数供 js 侧调用 =================

fun dispatchComplianceToJsByJs(code: Int, extra: String): Unit {
  dispatchComplianceToJs(code, extra);
}

/**
 * Fields are bound by position, so this list must follow the constructor order of
 * InitTapTapComplianceOptions. If clientId or clientToken was never set, reading it throws
 * UninitializedPropertyAccessException before the blank checks run.
 */
fun initTapTapComplianceByJs(options: InitTapTapComplianceOptionsJSONObject): InitTapTapComplianceResult {
  return initTapTapCompliance(InitTapTapComplianceOptions(options.clientId, options.clientToken,
    options.enableLog, options.showSwitchAccount, options.useAgeRange,
    options.screenOrientation, options.analyticsChannel, options.disableAutoLogDeviceLogin,
    options.includeCompliance));
}

fun registerTapTapComplianceCallbackByJs(callback: UTSCallback): Unit {
  // 复用已缓存的 JS 函数包装，否则新建并缓存到 fnJS
  val fnJS = callback.fnJS ?: run {
    callback.fnJS = fun(code: Number, extra: String): Unit {
      callback.invoke(code, extra);
    };
    callback.fnJS
  };
  // Generic function types are not checked at runtime, so a wrong shape would fail only when the
  // callback is invoked.
  @Suppress("UNCHECKED_CAST")
  registerTapTapComplianceCallback(fnJS as (code: Number, extra: String) -> Unit);
}

/**
 * Uses the same positional copy as initTapTapComplianceByJs, then passes userIdentifier through
 * untrimmed. startTapTapCompliance does the trimming.
 */
fun startTapTapComplianceByJs(options: InitTapTapComplianceOptionsJSONObject, userIdentifier: String): Boolean {
  return startTapTapCompliance(InitTapTapComplianceOptions(options.clientId, options.clientToken,
    options.enableLog, options.showSwitchAccount, options.useAgeRange,
    options.screenOrientation, options.analyticsChannel, options.disableAutoLogDeviceLogin,
    options.includeCompliance), userIdentifier);
}

fun tapTapAnalyticsIsReadyByJs(): Boolean {
  return tapTapAnalyticsIsReady();
}

fun exitTapTapComplianceByJs(): Unit {
  exitTapTapCompliance();
}

fun tapTapAnalyticsSetUserByJs(options: TapTapAnalyticsSetUserOptionsJSONObject): Boolean {
  // Reading an unset userId throws before tapTapAnalyticsSetUser can reject it as blank.
  return tapTapAnalyticsSetUser(TapTapAnalyticsSetUserOptions(options.userId, options.propertiesJson));
}

fun tapTapAnalyticsClearUserByJs(): Unit {
  tapTapAnalyticsClearUser();
}

fun tapTapAnalyticsLogEventByJs(name: String, propertiesJson: String?): Boolean {
  return tapTapAnalyticsLogEvent(name, propertiesJson);
}
