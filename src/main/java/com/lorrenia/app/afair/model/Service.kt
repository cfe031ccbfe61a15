/*
 * Only sort and link are required; the other five fields default to null.
 */
package com.lorrenia.app.afair.model

data class Service(
  val key:String?=null,
  val parentKey:String?=null,
  val sort:Int,
  val name:String?=null,
  val link:String,
  val brief:String?=null,
  val logo:String?=null
)
