/*
 * Holds one entry of a booth's certificate list, as used by Booth.
 */
package com.lorrenia.app.afair.model

/**
 * Only name may be omitted; date and image must be supplied.
 */
data class BoothCertificate(
    val date: Long,
    val image: String,
    val name: String? = null
)
