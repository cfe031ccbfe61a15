package com.lorrenia.app.afair.model

/**
 * 展位
 */
data class Booth(
    val address: String? = null,
    val biz: String? = null,
    val boothCertificateList: List<BoothCertificate>? = null,
    val boothNumber: String? = null,
    val brandHallName: String? = null,
    val briefImageUrl: String? = null,
    val brief: String? = null,
    val contact: String? = null,
    val email: String? = null,
    val exhibitionHallName: String? = null,
    val favoriteCount: String? = null,
    val id: String? = null,
    var isFavorite: Boolean = false,
    val logo: String? = null,
    val name: String? = null,
    val tagList: List<String>? = null,

    /** 展位海报 */
    val bannerList: List<String>? = null,
    /** 展位视频 */
    val videoUrl: String? = null,
    /** 展位视频封面图 */
    val videoCoverUrl: String? = null,
    /** 浏览量 */
    val viewCount: String? = null,

    val boothId: String? = null,
    val viewTime: Int = 0,
    var itemType: Int = 0
)
