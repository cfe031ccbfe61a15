/*
 * Carries upload credentials, endpoint and bucket; only outPut and key are var, so only they can
 * change after creation.
 */
package com.lorrenia.app.afair.model

import android.net.Uri

data class AliOSSSTS(
    val accessKeyId: String,
    val policy: String,
    val signature: String,
    val expiration: String,
    var outPut: Uri?,
    val endPoint: String,
    val bucket: String,
    var key: String,
    val accessKeySecret: String,
    val securityToken: String
)
