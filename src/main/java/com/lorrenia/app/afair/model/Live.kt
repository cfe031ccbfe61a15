/*
 * Holds ten read-only fields; as a data class, instances compare by value.
 */
package com.lorrenia.app.afair.model

data class Live(
  val host:String,
  val brief:String,
  val videoUrl:String,
  val id:String,
  val cover:String,
  val name:String,
  val link:String,
  val type:Int,
  val viewCount:Int,
  val state:Int
)
