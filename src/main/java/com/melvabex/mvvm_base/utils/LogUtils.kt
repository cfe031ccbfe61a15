/*
 * Debug logging through android.util.Log, with either a fixed tag or the caller's tag.
 */
package com.melvabex.mvvm_base.utils

import android.util.Log

/**
 * 日志
 */
object LogUtils {

    private const val TAG = "LogUtils"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
