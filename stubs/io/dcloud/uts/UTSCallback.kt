// Stand-in for the uni-app runtime (io.dcloud.uts): a JS function handed to the plugin. The host
// implements invoke; the plugin may cache its own wrapper in fnJS.
package io.dcloud.uts

abstract class UTSCallback {
  var fnJS: Any? = null

  abstract fun invoke(vararg args: Any?)
}
