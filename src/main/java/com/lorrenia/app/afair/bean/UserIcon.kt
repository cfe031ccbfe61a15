/*
 * Holds one key string, which is var and so can be reassigned after construction.
 */
package com.lorrenia.app.afair.bean

data class UserIcon(
    var key: String
)
