/*
 * Pairs a word with a Long time; instances with equal fields are equal.
 */
package com.lorrenia.app.afair.model

data class SearchWord(
  val word:String,
  val time:Long
)
