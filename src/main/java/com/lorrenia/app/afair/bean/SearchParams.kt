package com.lorrenia.app.afair.bean

/**
 * Search request: page, page size, platform, sort, search word and the free-shipping filter.
 */
class SearchParams(
    val pageNo: Int,
    val pageSize: Int,
    val platform: Int,
    val sort: String?,
    val word: String,
    val needFreeShipment: Boolean
)
