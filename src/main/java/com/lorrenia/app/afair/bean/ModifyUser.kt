package com.lorrenia.app.afair.bean

/**
 * Every field defaults to null, so an instance with no field set is allowed. type picks the field
 * being changed: 1 nickname, 2 icon.
 */
data class ModifyUser(
    val icon: String? = null,
    val name: String? = null,
    val type: Int? = null,
    val phoneNumber: String? = null
)
