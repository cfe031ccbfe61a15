package com.lorrenia.app.afair.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 微信分享用的字节工具
 */
object Util {

    /**
     * Downloads url and returns its body. Blocking, so call it off the main thread; a failed
     * download throws.
     */
    fun getHtmlByteArray(url: String): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            // A status of 400 or more makes inputStream throw. use() closes the stream, and
            // readBytes holds the whole body in memory.
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Bitmap as PNG bytes; needRecycle frees the bitmap afterwards.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // The quality value has no effect for PNG, which is lossless.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        // The bytes were already written before any recycle, so recycling first does not affect
        // them.
        return output.toByteArray()
    }
}
