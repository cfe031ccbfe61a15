/*
 * Measures and clears the app's internal cache directory and, only while external storage is
 * mounted, its external cache directory. Sizes are summed recursively in bytes and turned into
 * text with two decimals in KB, MB or GB. Anything under 1 KB shows as "0K".
 */
package com.melvabex.mvvm_base.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 缓存：内部缓存目录与外部缓存目录
 */
object CacheDataManager {

    /**
     * 缓存大小，如 "0K"、"12.50KB"、"3.20MB"
     */
    fun getTotalCacheSize(context: Context): String {
        var size = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            size += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(size.toDouble())
    }

    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    // Deletes what is inside, keeping the cache directory itself.
    private fun deleteDir(dir: File?) {
        // A null directory or a failed listing deletes nothing.
        dir?.listFiles()?.forEach { FileUtils.deleteFile(it) }
    }

    private fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        // A directory sums its children recursively, and a listing that returns null counts as 0.
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0
    }

    private fun getFormatSize(size: Double): String {
        val kb = size / 1024
        // For example, 512 bytes gives kb 0.5, so "0K". 3,355,443 bytes is about 3276.8 KB and
        // 3.1999 MB, which rounds half-up to "3.20MB".
        if (kb < 1) return "0K"
        val mb = kb / 1024
        if (mb < 1) return format(kb) + "KB"
        val gb = mb / 1024
        if (gb < 1) return format(mb) + "MB"
        return format(gb) + "GB"
    }

    private fun format(value: Double): String =
        BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString()
}
