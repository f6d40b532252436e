// Stand-in for the uni-app runtime (io.dcloud.uts): the JS-style console, written to android.util.Log.
package io.dcloud.uts

import android.util.Log

@Suppress("ClassName")
object console {
  private const val TAG = "console"

  fun log(vararg args: Any?) {
    Log.i(TAG, args.joinToString(" "))
  }

  fun error(vararg args: Any?) {
    Log.e(TAG, args.joinToString(" "))
  }
}
