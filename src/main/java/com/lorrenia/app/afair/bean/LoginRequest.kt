/*
 * Only the phone number is required; verifyCode defaults to null and type to 0.
 */
package com.lorrenia.app.afair.bean

data class LoginRequest(
    val phoneNumber: String,
    val verifyCode: String? = null,
    val type: Int = 0
)
