/*
 * Checks initialization and analytics against the in-memory TapTapSdk and TapTapEvent objects, in
 * name order: a runs while the kit is uninitialized, b initializes it, and c to e use it.
 * TapTapEvent.events grows across steps, so e's count of two also requires that a's pre-init
 * logEvent recorded nothing.
 */
package uts.sdk.modules.utsTaptapCompliance

import com.taptap.sdk.compliance.option.TapTapComplianceOptions
import com.taptap.sdk.core.TapTapEvent
import com.taptap.sdk.core.TapTapEventOptions
import com.taptap.sdk.core.TapTapSdk
import io.dcloud.uts.UTSAndroid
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

/** Steps in name order: the kit, once initialized, stays so for the process. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class InitAndAnalyticsTest {
  @Before
  fun host() {
    // Re-attaching in each step restores the Activity and Context that a_ clears with attach(null,
    // null).
    attachHost()
  }

  @Test
  fun a_beforeInit_notReadyAndInitChecksItsInputs() {
    assertFalse(tapTapAnalyticsIsReadyByJs())
    assertFalse(tapTapAnalyticsLogEventByJs("level_up", null))

    val blank = initTapTapComplianceByJs(initOptions().apply { clientId = "  " })
    assertFalse(blank.success)
    assertEquals("clientId 或 clientToken 未配置", blank.message)

    UTSAndroid.attach(null, null)
    val noContext = initTapTapComplianceByJs(initOptions())
    assertFalse(noContext.success)
    assertEquals("App Context 不可用", noContext.message)
    // A failed init leaves the kit uninitialized.
    assertFalse(tapTapAnalyticsIsReadyByJs())
  }

  @Test
  fun b_init_givesOkAndHandsTheOptionsToTheKit() {
    val result = initTapTapComplianceByJs(initOptions(" store ").apply { screenOrientation = 1.0 })
    assertTrue(result.success)
    assertEquals("ok", result.message)
    assertTrue(tapTapAnalyticsIsReadyByJs())

    // Traced: clientId " client-id " arrives trimmed, and screenOrientation 1.0 from JS becomes
    // the Int 1.
    assertEquals("client-id", TapTapSdk.sdkOptions!!.clientId)
    assertEquals(1, TapTapSdk.sdkOptions!!.screenOrientation)
    val modules = TapTapSdk.moduleOptions
    // With includeCompliance true, TapTapComplianceOptions is among the module options.
    assertTrue(modules.any { it is TapTapComplianceOptions })
    assertEquals("store", modules.filterIsInstance<TapTapEventOptions>().single().channel)
    // A blank channel falls back to "taptap".
    assertEquals("taptap", readAnalyticsChannel(InitTapTapComplianceOptions("c", "t", analyticsChannel = "  ")))
  }

  @Test
  fun c_setUser_withPropertiesOrIdAlone() {
    assertTrue(tapTapAnalyticsSetUserByJs(TapTapAnalyticsSetUserOptionsJSONObject().apply {
      userId = " player-1 "
      propertiesJson = """{"level":3}"""
    }))
    assertEquals("player-1", TapTapEvent.userId)
    // The properties text is parsed into a JSONObject, so level reads back as the number 3.
    assertEquals(3, TapTapEvent.userProperties!!.getInt("level"))

    assertTrue(tapTapAnalyticsSetUserByJs(TapTapAnalyticsSetUserOptionsJSONObject().apply {
      userId = "player-2"
      propertiesJson = "{not json"
    }))
    assertEquals("player-2", TapTapEvent.userId)
    // Unparsable properties still set the user, but they clear the earlier properties to null.
    assertNull(TapTapEvent.userProperties)

    assertFalse(tapTapAnalyticsSetUserByJs(TapTapAnalyticsSetUserOptionsJSONObject().apply { userId = " " }))
    // A blank userId is refused and leaves the previous user in place.
    assertEquals("player-2", TapTapEvent.userId)
  }

  @Test
  fun d_clearUser() {
    tapTapAnalyticsSetUserByJs(TapTapAnalyticsSetUserOptionsJSONObject().apply { userId = "player-3" })
    tapTapAnalyticsClearUserByJs()
    assertNull(TapTapEvent.userId)
  }

  @Test
  fun e_logEvent_withPropertiesOrEmpty() {
    assertTrue(tapTapAnalyticsLogEventByJs(" level_up ", """{"level":4}"""))
    assertTrue(tapTapAnalyticsLogEventByJs("quit", "{not json"))
    assertFalse(tapTapAnalyticsLogEventByJs("  ", null))

    val (name, props) = TapTapEvent.events[0]
    assertEquals("level_up", name)
    assertEquals(4, props.getInt("level"))
    assertEquals("quit", TapTapEvent.events[1].first)
    // Unparsable properties log the event with an empty JSONObject, and the blank name is not
    // recorded.
    assertEquals(0, TapTapEvent.events[1].second.length())
    assertEquals(2, TapTapEvent.events.size)
  }
}
