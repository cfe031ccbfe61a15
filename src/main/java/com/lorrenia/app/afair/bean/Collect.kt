/*
 * Carries a tag id, a favorite flag and an integer type, compared by value.
 */
package com.lorrenia.app.afair.bean

data class Collect(
    val tagId: String,
    val isFavorite: Boolean,
    val type: Int
)
