/*
 * Immutable brand record; data class equality compares all six fields.
 */
package com.lorrenia.app.afair.model

data class Brand (

    val bannerList: List<String>,
    val brief:String,
    val id:String,
    val name:String,
    val videoUrl:String,
    val videoCoverUrl: String

)
