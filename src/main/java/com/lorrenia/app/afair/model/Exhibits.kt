/*
 * Carries one exhibit's fields; every property has a default, so any subset can be supplied and
 * absent values stay null, zero or false.
 */
package com.lorrenia.app.afair.model

data class Exhibits(
    val area: String? = null,
    val id: String? = null,
    val name: String? = null,
    val price: String? = null,
    val logo: String? = null,
    val boothLogo: String? = null,
    val boothName: String? = null,
    val exhibitionHallName: String? = null,
    val brandHallName: String? = null,
    val videoUrl: String? = null,
    val videoCoverUrl: String? = null,
    val bannerList: List<String>? = null,
    val boothId: String? = null,
    val boothNumber: String? = null,
    val exhibitId: String? = null,
    val detail: String? = null,
    val detailImageUrl: String? = null,
    var isFavorite: Boolean = false,
    val viewCount: Int = 0,
    val time: Long = 0,
    var itemType: Int = 0
)
