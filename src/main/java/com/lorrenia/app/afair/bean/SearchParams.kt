package com.lorrenia.app.afair.bean

/**
 * Constructor parameters lack val or var, so none are kept as properties after construction.
 */
class SearchParams(
    pageNo: Int,
    pageSize: Int,
    platform: Int,
    sort: String?,
    word: String,
    needFreeShipment: Boolean
)
