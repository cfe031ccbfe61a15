/*
 * Immutable company record; equality and copy cover all four string fields.
 */
package com.lorrenia.app.afair.model

data class Company (
    val legalPerson:String,
    val license:String,
    val name:String,
    val uscc:String
)
