/*
 * Describes one app version record; only deleted, url, id and title are declared non-null, and
 * every other field may be null.
 */
package com.lorrenia.app.afair.model

data class AppVersionInfo(
    val createBy: String?,
    val createTime: String?,
    val deleted: Boolean,
    val url: String,
    val description: String?,
    val forceUpdate: Boolean?,
    val number: String?,
    val id: Long,
    val status: String?,
    val title: String,
    val type: String?,
    val updateBy: String?,
    val updateTime: String?
)
