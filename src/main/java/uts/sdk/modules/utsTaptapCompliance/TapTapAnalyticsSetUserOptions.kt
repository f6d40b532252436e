package uts.sdk.modules.utsTaptapCompliance

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/// 设置合规侧分析用户属性。
open class TapTapAnalyticsSetUserOptions(
  @JsonNotNull
  open var userId: String,
  open var propertiesJson: String? = null
) : UTSObject()
