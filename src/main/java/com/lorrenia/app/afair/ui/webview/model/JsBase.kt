/*
 * Immutable value holding an integer code, a Gson JsonObject of params, and three strings.
 */
package com.lorrenia.app.afair.ui.webview.model

import com.google.gson.JsonObject

data class JsBase(
    val code:Int,
    val params:JsonObject,
    val eventid:String,
    val type:String,
    val func:String
)
