/*
 * Immutable record of a sub-pavilion's text, video links and banner list.
 */
package com.lorrenia.app.afair.model

data class SubPavilionInfo(
    val area: String,
    val brief: String,
    val id: String,
    val name: String,
    val videoUrl: String,
    val videoCoverUrl: String,
    val bannerList: List<String>,
)
