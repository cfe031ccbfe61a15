/*
 * User profile record; type, icon, name and state stay reassignable, and role and needConfirm
 * default to 0 and false.
 */
package com.lorrenia.app.afair.model

data class UserInfo(
    var type:Int,
    var icon: String,
    var name: String,
    val phoneNumber: String,
    val serviceNumber: String,
    val companyName: String,
    val companyAdmin: String,
    val domain: String,
    val role: Int = 0,
    val title: String,
    var state: Int,
    val needConfirm: Boolean = false,
    val rejectReason: String,
)
