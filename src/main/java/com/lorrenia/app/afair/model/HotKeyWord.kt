/*
 * Pairs a keyword name with a hot flag, both possibly null.
 */
package com.lorrenia.app.afair.model

data class HotKeyWord(
    val name:String?,
    val hot:Boolean?
)
