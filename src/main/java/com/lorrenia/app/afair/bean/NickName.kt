/*
 * Wraps a single non-null nickname string in a value-compared data class.
 */
package com.lorrenia.app.afair.bean

data class NickName(
    val nickname: String
)
