// Stand-in for the uni-app runtime (io.dcloud.uts): the base types of the objects passed to and from JS.
package io.dcloud.uts

/** Marks a field that JS must always fill. */
annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject
