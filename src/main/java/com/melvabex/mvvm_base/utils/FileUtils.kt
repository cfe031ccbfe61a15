/*
 * Converts between Uri and File and deletes files. uri2File reads file Uris, and Uris without a
 * scheme, as plain paths. Content Uris are copied into the cache directory under their display
 * name. file2Uri goes back through the FileProvider authority on N and above, and deleteFile
 * removes a file or a whole tree.
 */
package com.melvabex.mvvm_base.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import java.io.File

/**
 * 文件
 */
object FileUtils {

    /**
     * FileProvider 的 authority，需与 AndroidManifest 中的 provider 一致
     */
    fun getAuthority(context: Context): String = context.packageName + ".fileprovider"

    /**
     * Uri 转文件。file:// 直接取路径；content:// 复制到缓存目录。失败时返回 null
     */
    fun uri2File(uri: Uri, context: Context): File? {
        return when (uri.scheme) {
            null, ContentResolver.SCHEME_FILE -> uri.path?.let { File(it) }
            ContentResolver.SCHEME_CONTENT -> try {
                // Named after the provider's display name, or a timestamped name when there is
                // none; an existing cache file with that name is overwritten.
                val file = File(context.cacheDir, queryName(uri, context) ?: "file_${System.currentTimeMillis()}")
                // A null stream returns null before anything has been written.
                val input = context.contentResolver.openInputStream(uri) ?: return null
                // Both streams are closed even if the copy throws; any Exception is then logged
                // and the result is null.
                input.use { i -> file.outputStream().use { i.copyTo(it) } }
                file
            } catch (e: Exception) {
                LogUtils.d("FileUtils", "uri2File failed: ${e.message}")
                null
            }
            else -> null
        }
    }

    private fun queryName(uri: Uri, context: Context): String? {
        // The cursor is closed by use; the result is null when the provider returns no cursor or
        // no rows.
        return context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }

    /**
     * 文件转 Uri；7.0 及以上通过 FileProvider 生成 content://
     */
    fun file2Uri(file: File, context: Context): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, getAuthority(context), file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * 删除文件或目录（含其中全部内容）
     */
    fun deleteFile(file: File): Boolean {
        // A missing file counts as deleted; otherwise the result is true only if everything under
        // it was removed.
        if (!file.exists()) return true
        return file.deleteRecursively()
    }
}
