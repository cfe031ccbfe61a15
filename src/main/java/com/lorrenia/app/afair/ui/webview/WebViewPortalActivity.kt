/*
 * Shows a web page in a WebView with a toolbar and a progress bar; the URL, title and back
 * behaviour come from intent extras set by startWebActivity. initDataAndView reads those extras
 * back, attaches the clients and loads the URL, but only when it is not empty. The toolbar title
 * follows each page's title and the progress bar follows each load. Links that are not http or
 * https, and downloads, go to other apps through VIEW intents. Back steps through page history
 * unless the direct-close flag is set, and onDestroy takes the WebView apart before the activity
 * goes away.
 */
package com.lorrenia.app.afair.ui.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding

import com.melvabex.mvvm_base.base.find
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.viewmodel.NoViewModel
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.utils.WebViewUtils
import com.lorrenia.app.afair.widget.RPToolbar

import kotlinx.android.synthetic.main.activity_web_view.*

import wendu.dsbridge.DWebView

class WebViewPortalActivity : BaseActivity<NoViewModel, ViewDataBinding>() {

    private var mUrl = ""
    private var mTitle = ""
    override val mViewModel: NoViewModel by viewModels()
    private lateinit var mTvTitle: TextView
    /**
     * When true, back closes the activity at once instead of stepping back through page history.
     */
    private var isDirectClose = false

    companion object {
        const val URL = "url"
        const val TITLE = "title"
        /**
         * The extra keys written here must match those read in initDataAndView, including the
         * literal "isDirectClose" key used in both places.
         */
        fun startWebActivity(
            url: String,
            context: Context,
            title: String = "",
            isDirectClose: Boolean = false
        ) {
            val starter = Intent(context, WebViewPortalActivity::class.java).apply {
                putExtra("isDirectClose", isDirectClose)
                putExtra(TITLE, title)
                putExtra(URL, url)
            }
            context.startActivity(starter)
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // On API 21 to 24 inclusive, the night bits of uiMode are cleared before the configuration
        // is applied. For example, a uiMode with UI_MODE_NIGHT_YES set becomes
        // UI_MODE_NIGHT_UNDEFINED (0) in those bits, and the other uiMode bits are kept.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.N&&overrideConfiguration != null) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun initDataAndView() {
        // A missing extra becomes an empty string, and an empty URL means nothing is loaded below.
        mUrl = intent.getStringExtra(URL) ?: ""
        mTitle =
            intent.getStringExtra(TITLE) ?: ""
        isDirectClose=intent.getBooleanExtra("isDirectClose",false)
        // The back arrow goes through onBackPressed, so it follows the same history and
        // direct-close rules as the system back key.
        RPToolbar.newBuilder(mToolbar as Toolbar).setBackImgClickListener { onBackPressed() }
            .setToolBarTitle(mTitle)
        // This title view is kept so onReceivedTitle can replace the title passed in the intent
        // with each page's own title.
        mTvTitle = mToolbar.find(R.id.mTvTitle)
        WebViewUtils.webViewSetting(mWebView)
        Log.d("LoadUrl", mUrl)
        // With an empty URL, no clients are attached and no page is loaded, so the WebView stays
        // blank.
        if (mUrl.isNotEmpty()) {
            mWebView.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    // A null page title is shown as a single space.
                    mTvTitle.text = title?:" "
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                   super.onProgressChanged(view, newProgress)
                    mProgress?.progress=newProgress
                }
            }
            // Downloads are not handled in the WebView; the URL is opened with a browsable VIEW
            // intent. If no app can open it, that is only logged, as in openScheme.
            mWebView.setDownloadListener { url, _, _, _, _ ->
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.d("LoadUrl", "Open Fail ${e.message}")
                }
            }
            mWebView.webViewClient=object:WebViewClient() {
                // The bar is reset to 0 and shown at every page start, including navigations
                // inside the WebView.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    Log.d("LoadUrl", "Load Url is $url")
                    mProgress?.isVisible=true
                    mProgress?.progress=0
                }
                // This overload is used on newer API levels and the String overload below on older
                // ones. Both return true after handing a special scheme to openScheme, which stops
                // the WebView from loading it. http and https links fall through to the default,
                // so the WebView loads them itself.
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url
                    Log.d("LoadUrl", "scheme Url is $url")
                    return if (url != null && isSpecialScheme(url.toString())) {
                        openScheme(url.toString())
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, request)
                    }
                }
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Log.d("LoadUrl", "scheme Url is $url")
                    return if (url != null && isSpecialScheme(url)) {
                        openScheme(url)
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, url)
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The bar is filled to 100 before it is hidden, so it never stops short of
                    // full.
                    mProgress?.progress=100
                    mProgress?.isVisible=false
                }
            }
            mWebView.loadUrl(mUrl)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun getMViewModelVariableId(): Int {
       return -1
    }

    private fun isSpecialScheme(uri: String?): Boolean {
        return uri?.let {
            !(uri.startsWith("https") || uri.startsWith("http"))
        } ?: true
    }

    /**
     * Any exception, such as no app handling the scheme, is printed and logged. The WebView stays
     * on its current page because the caller has already returned true.
     */
    private fun openScheme(uri: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(uri)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("LoadUrl", "Open Fail ${e.message}")
        }

    }

    override fun onBackPressed() {
        // Without the direct-close flag, back moves one page back and only finishes the activity
        // once the first page is reached.
        if (isDirectClose){
            super.onBackPressed()
        }else{
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                super.onBackPressed()
            }
        }

    }

    /**
     * The WebView is detached from its parent first, then loading stops and JavaScript is turned
     * off. Its history and child views are cleared, and both clients are dropped so their
     * callbacks cannot reach the views after destroy. Any error from destroy is swallowed so that
     * super.onDestroy still runs last.
     */
    override fun onDestroy() {
        if (mWebView != null) {
            val parent = mWebView.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(mWebView)
            }
            mWebView.stopLoading()
            mWebView.settings.javaScriptEnabled = false
            mWebView.clearHistory()
            mWebView.clearView()
            mWebView.removeAllViewsInLayout()
            mWebView.removeAllViews()
            mWebView.webViewClient=null
            mWebView.webChromeClient=null
            try {
                mWebView.destroy()
            } catch (ignore: Throwable) {
            }
        }
        super.onDestroy()
    }
}
