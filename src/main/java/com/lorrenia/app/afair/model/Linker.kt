/*
 * Holds an id, name and phoneNumber as plain Strings, and data-class equality compares all three.
 */
package com.lorrenia.app.afair.model

data class Linker(
        val id: String,
        val name: String,
        val phoneNumber: String
)
