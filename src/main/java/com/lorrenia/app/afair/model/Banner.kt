package com.lorrenia.app.afair.model

/**
 * banner
 */
data class Banner(
    /** id */
    val id: String,
    /** 展位海报 */
    val imageUrl: String,
    /** 跳转 */
    val link: String? = null,
    /** 顺序值 */
    val sort: Int,
    /** 跳转类型 */
    val linkType: Int = 0,
    val name: String? = ""
)
