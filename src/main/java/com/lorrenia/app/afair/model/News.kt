/*
 * Holds five read-only fields, with generated value equality and copy.
 */
package com.lorrenia.app.afair.model

data class News(
  val host:String,
  val id:String,
  val name:String,
  val link:String,
  val publishTime:Long
)
