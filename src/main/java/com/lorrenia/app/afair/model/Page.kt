/*
 * Generic page of non-null D items; only list can be reassigned.
 */
package com.lorrenia.app.afair.model

open class Page<D:Any>(
  val count:Int,
  val pageNum:Int,
  val pageTotal:Int,
  list: MutableList<D>
) {
  var list: MutableList<D> = list
}
