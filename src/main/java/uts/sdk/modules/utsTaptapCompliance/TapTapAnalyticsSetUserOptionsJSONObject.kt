/*
 * Holds, as JSON fields, the setUser options from JS, which tapTapAnalyticsSetUserByJs copies
 * field by field.
 */
package uts.sdk.modules.utsTaptapCompliance

import io.dcloud.uts.UTSJSONObject

open class TapTapAnalyticsSetUserOptionsJSONObject : UTSJSONObject() {
  lateinit var userId: String
  var propertiesJson: String? = null
}
