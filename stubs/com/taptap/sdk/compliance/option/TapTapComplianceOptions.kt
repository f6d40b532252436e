// Stand-in for the TapTap SDK (tap-compliance): the compliance module's settings.
package com.taptap.sdk.compliance.option

class TapTapComplianceOptions(val showSwitchAccount: Boolean, val useAgeRange: Boolean)
