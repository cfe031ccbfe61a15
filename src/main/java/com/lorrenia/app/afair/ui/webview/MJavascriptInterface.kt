/*
 * Lets page JavaScript open the photo browser for a clicked image, passing the whole URL list
 * given at construction and the clicked image's position in it.
 */
package com.lorrenia.app.afair.ui.webview

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface

/**
 * 接收JS的方法
 */
class MJavascriptInterface(val context: Context,imageUrls: ArrayList<String>) {
    private val imageUrls: ArrayList<String> = imageUrls

    /**
     * 图片放大查看
     */
    @JavascriptInterface
    fun openImage(img: String?) {
        val intent = Intent(context, PhotoBrowserActivity::class.java)
        intent.putStringArrayListExtra("imageUrls", imageUrls)
        // indexOf gives -1 for a null or unknown img, and coerceAtLeast turns that into 0, so the
        // browser then opens on the first image.
        intent.putExtra("current", imageUrls.indexOf(img).coerceAtLeast(0))
        context.startActivity(intent)
    }

}
