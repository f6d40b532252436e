package uts.sdk.modules.utsTaptapCompliance

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/// TapTap SDK 初始化配置
open class InitTapTapComplianceOptions (
  @JsonNotNull
  open var clientId: String,
  @JsonNotNull
  open var clientToken: String,
  open var enableLog: Boolean? = null,
  open var showSwitchAccount: Boolean? = null,
  open var useAgeRange: Boolean? = null,
  /// 屏幕方向，未设置时按 0 处理
  open var screenOrientation: Number? = null,
  /// 分析渠道，为空时使用 "taptap"
  open var analyticsChannel: String? = null,
  open var disableAutoLogDeviceLogin: Boolean? = null,
  open var includeCompliance: Boolean? = null
) : UTSObject()
