/*
 * Carries a required code string plus an optional source that defaults to null.
 */
package com.lorrenia.app.afair.bean

data class WXCode(
    val code: String,
    val source: String? = null
)
