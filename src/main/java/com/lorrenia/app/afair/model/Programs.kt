/*
 * Holds ten read-only fields; as a data class, it gets value equality, copy and componentN
 * functions.
 */
package com.lorrenia.app.afair.model

data class Programs(
  val host:String,
  val date:Int,
  val videoUrl:String,
  val coverUrl:String,
  val id:String,
  val studioId:String,
  val logo: String,
  val name:String,
  val viewCount:Int,
  val state:Int
)
