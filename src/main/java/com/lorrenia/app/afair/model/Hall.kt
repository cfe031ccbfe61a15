/*
 * Describes one hall; only isMore is mutable and has a default.
 */
package com.lorrenia.app.afair.model

data class Hall(
    val boothCount: Int,
    val id: String,
    val logo: String,
    val name: String,
    var isMore: Boolean = false
)
