/*
 * Stores and reads two strings, keyed "url" and "h5url", in the private "Address" preferences
 * file, taking the context from ConUtils.mContext() on every call.
 */
package com.melvabex.mvvm_base.utils

import android.content.Context
import androidx.core.content.edit

object UrlUtils {
    fun saveUrl(url: String) {
        val sharedPreferences = ConUtils.mContext().getSharedPreferences("Address", Context.MODE_PRIVATE)
        // With edit's default, the write is applied asynchronously, but later reads see it at
        // once.
        sharedPreferences.edit {
            putString("url", url)
        }
    }
    fun getUrl(): String {
        val sharedPreferences = ConUtils.mContext().getSharedPreferences("Address", Context.MODE_PRIVATE)
        // Returns "" when unset, so an unset value and a saved empty one read the same.
        return sharedPreferences.getString("url", "") ?: ""
    }
    fun saveH5Url(url: String) {
        val sharedPreferences = ConUtils.mContext().getSharedPreferences("Address", Context.MODE_PRIVATE)
        sharedPreferences.edit {
            putString("h5url", url)
        }
    }
    fun getH5Url(): String {
        val sharedPreferences = ConUtils.mContext().getSharedPreferences("Address", Context.MODE_PRIVATE)
        return sharedPreferences.getString("h5url", "") ?: ""
    }
}
