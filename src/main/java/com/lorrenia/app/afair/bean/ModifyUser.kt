package com.lorrenia.app.afair.bean

/**
 * Both fields default to null, so an instance with neither field set is allowed.
 */
data class ModifyUser(
    val icon: String? = null,
    val name: String? = null
)
