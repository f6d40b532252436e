// Stand-in for the uni-app runtime (io.dcloud.uts), which loads this plugin: the host hands in its
// current Activity and application Context, and the plugin reads them back.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
  private var uniActivity: Activity? = null
  private var appContext: Context? = null

  /** Called by the host; either may be null, as before the page exists. */
  fun attach(activity: Activity?, context: Context?) {
    uniActivity = activity
    appContext = context
  }

  fun getUniActivity(): Activity? = uniActivity

  fun getAppContext(): Context? = appContext
}
