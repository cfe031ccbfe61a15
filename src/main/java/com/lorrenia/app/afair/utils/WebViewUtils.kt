/*
 * Configures and resets the WebViews used for in-app pages. webViewSetting turns on JavaScript,
 * DOM storage and file and content access, and it turns off HTTP caching. clearCache removes
 * cookies, the WebView's own cache and then the app's internal and external cache directories. The
 * directory deletion runs asynchronously, so clearCache returns before those files are gone.
 */
package com.lorrenia.app.afair.utils

import android.annotation.SuppressLint
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.melvabex.mvvm_base.utils.ConUtils
import com.melvabex.mvvm_base.utils.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object WebViewUtils {
    @SuppressLint("SetJavaScriptEnabled")
    fun webViewSetting(webView: WebView) {
        val webSettings: WebSettings  = webView.settings
        // A textZoom of 100 keeps page text at its own size whatever the system font scale is.
        webSettings.textZoom = 100
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Together with loadWithOverviewMode, pages are laid out at their viewport width and then
        // zoomed out to fit the screen.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setGeolocationEnabled(true)
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = true
        webSettings.setAppCacheEnabled(true)
        // The token is appended to the existing user agent rather than replacing it, so the stock
        // browser identification is kept.
        webSettings.userAgentString = webSettings.userAgentString + " rim20"
        webSettings.setSupportMultipleWindows(false)
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        // With LOAD_NO_CACHE every load goes to the network, even though the app cache is enabled
        // above.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
    }

    fun clearCache(webView: WebView) {
        // The sync manager instance must exist before getInstance().sync() is called in the
        // pre-Lollipop branch.
        CookieSyncManager.createInstance(ConUtils.mContext())
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passing null means no callback is notified when removal finishes, and flush then
            // writes the cleared store to disk.
            cookieManager.removeSessionCookies(null)
            cookieManager.removeAllCookie()
            cookieManager.flush()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(null)
            }
            cookieManager.removeAllCookie()
            CookieSyncManager.getInstance().sync()
        }
        // Passing true also deletes the cache files on disk, not just the in-memory cache.
        webView.clearCache(true)
        clearCache()
    }

    //删除App的全部缓存
    private fun clearCache() {
        val privateDir = ConUtils.mContext().cacheDir
        var publicDir: File? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            publicDir = ConUtils.mContext().externalCacheDir
        }
        // listOfNotNull drops the external directory when storage is not mounted or
        // externalCacheDir is null. Both subscribe handlers are empty, so deletion results and
        // errors are discarded.
        Observable.fromIterable(listOfNotNull(privateDir, publicDir))
                .map { FileUtils.deleteFile(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { })
    }
}
