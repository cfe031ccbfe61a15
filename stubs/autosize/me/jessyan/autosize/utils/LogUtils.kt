// Stand-in for AndroidAutoSize's me.jessyan.autosize.utils.LogUtils (the library is not served here);
// only e(String), the one member the app calls, written to logcat.
package me.jessyan.autosize.utils

import android.util.Log

object LogUtils {
    private const val TAG = "AndroidAutoSize"

    @JvmStatic
    fun e(message: String) {
        // Always logs; the library logs only when its debug flag is on.
        Log.e(TAG, message)
    }
}
