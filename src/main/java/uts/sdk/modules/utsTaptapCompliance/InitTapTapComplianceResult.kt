package uts.sdk.modules.utsTaptapCompliance

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/// TapTap SDK 初始化结果
open class InitTapTapComplianceResult (
  @JsonNotNull
  open var success: Boolean,
  /// "ok" 或失败原因
  @JsonNotNull
  open var message: String
) : UTSObject()
