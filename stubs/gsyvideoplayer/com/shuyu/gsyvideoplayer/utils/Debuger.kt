// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.Debuger (the library is not served here): logs errors.
package com.shuyu.gsyvideoplayer.utils

import android.util.Log

object Debuger {
    private const val TAG = "GSYVideoPlayer"

    @JvmStatic
    fun printfError(message: String) {
        // Always logs; the library's Debuger logs only once enabled.
        Log.e(TAG, message)
    }
}
