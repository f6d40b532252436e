// Stand-in for the uni-app runtime (io.dcloud.uts): the toString forms that compiled UTS code calls.
package io.dcloud.uts

import org.json.JSONObject

/** A whole number in the given radix, a Map as JSON text, anything else as its own text. */
fun Any?.toString_number_nullable(radix: Number? = null): String = when (this) {
  is Int, is Long, is Short, is Byte -> java.lang.Long.toString((this as Number).toLong(), radix?.toInt() ?: 10)
  is Map<*, *> -> JSONObject(this).toString()
  else -> this.toString()
}

fun Any?.toString(radix: Number?): String = toString_number_nullable(radix)
