/*
 * Shows a web page full screen with an optional toolbar that the caller, and later the page
 * itself, can style. startWebActivity packs options into Intent extras that initDataAndView reads
 * back to colour the toolbar and status bar, set up the DWebView's clients and load the URL. Links
 * whose scheme is not http or https, and downloads, are handed to other apps. The page reaches the
 * activity through a JsApi object registered as "app". The activity sends results back by
 * evaluating appCallback in the page after an EventBus event. onDestroy tears the WebView down and
 * unregisters from EventBus, balancing the registration made at start.
 */
package com.lorrenia.app.afair.ui.webview

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.DownloadListener
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding

import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.utils.JSONUtil
import com.melvabex.mvvm_base.utils.LogUtils
import com.google.gson.JsonObject
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.model.event.WebRefreshUserInfoEvent
import com.lorrenia.app.afair.ui.webview.model.JsBase
import com.lorrenia.app.afair.utils.WebViewUtils
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import wendu.dsbridge.DWebView

class WebViewActivity : BaseActivity<WebViewModel, ViewDataBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override val mViewModel: WebViewModel by viewModels()

    //标题
    private var mTitle: String? = null

    //URL
    private var mUrl: String? = null

    /**
     * When true, the back key closes the activity at once instead of stepping back through the
     * WebView history.
     */
    private var isDirectClose: Boolean = false

    /**
     * Held in a field so the object exposed to page scripts as "app" stays reachable for the
     * activity's lifetime.
     */
    private var mJsApi: JsApi? = null

    /**
     * Created on the first share tap and then reused for later taps.
     */
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    companion object {

        /**
         * The extra keys written here must match the ones initDataAndView reads. Note that
         * isShowShare is stored under "isNeedShare". The defaults match the fallbacks used when
         * reading, so a bare call gives a visible white toolbar with black text and no share icon.
         */
        fun startWebActivity(
            url: String?,
            context: Context,
            title: String = "",
            isDirectClose: Boolean = false,
            isNeedToolbar: Boolean = true,
            isShowShare: Boolean = false,
            toolbarTextColor: Int = Color.BLACK,
            toolbarBgColor: Int = Color.WHITE,
            id: String? = null,
            isShowTitle: Boolean = true,
            isScan: Boolean = false
        ) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("isDirectClose", isDirectClose)
            intent.putExtra("isNeedToolbar", isNeedToolbar)
            intent.putExtra("isNeedShare", isShowShare)
            intent.putExtra("toolbarTextColor", toolbarTextColor)
            intent.putExtra("toolbarBgColor", toolbarBgColor)
            intent.putExtra(TITLE, title)
            intent.putExtra(URL, url)
            intent.putExtra("id", id);
            context?.startActivity(intent)
        }

        const val TITLE = "title"
        const val URL = "url"
    }

    @SuppressLint("JavascriptInterface")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        // Registered first so refreshUserInfo can receive events. onDestroy unregisters it.
        EventBus.getDefault().register(this)

        // A missing extra becomes an empty string, which later skips all WebView setup and
        // loading.
        mUrl = intent.getStringExtra(URL) ?: ""
        mTitle = intent.getStringExtra(TITLE) ?: ""
        isDirectClose = intent.getBooleanExtra("isDirectClose", false)

        val isNeedShare = intent.getBooleanExtra("isNeedShare", false)

        val rpToolbar = RPToolbar.newBuilder(findViewById(R.id.mToolbar))
            .setBackImgClickListener { onBackPressed() }
        rpToolbar.setToolBarTitle(mTitle!!)
            .setRightImgIsShow(isNeedShare)
            .setRightImgRes(R.mipmap.icon_share)
            .setRightImgClickListener { showShareDialog() }
        val isNeedToolbar = intent.getBooleanExtra("isNeedToolbar", true)
        findViewById<View>(R.id.mToolbar).visibility = if (isNeedToolbar) View.VISIBLE else View.GONE
        findViewById<View>(R.id.mToolbar).setBackgroundColor(intent.getIntExtra("toolbarBgColor", Color.WHITE))
        // Clearing the translucent flag and drawing system bar backgrounds are both needed before
        // statusBarColor has any visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = intent.getIntExtra("toolbarBgColor", Color.WHITE)
        // Only pure white text switches to the white back icon and changes the status bar icons.
        // Any other colour keeps the default icon.
        if (intent.getIntExtra("toolbarTextColor", Color.BLACK) == Color.WHITE) {
            findViewById<ImageView>(R.id.mImgBack).setImageResource(R.mipmap.icon_back_white)
            changeStatusBarTextImgColor(false)
        }
        findViewById<TextView>(R.id.mTvTitle).setTextColor(intent.getIntExtra("toolbarTextColor", Color.BLACK))

        WebViewUtils.webViewSetting(findViewById<DWebView>(R.id.mWebView))

        Log.d("LoadUrl", mUrl)
        // The clients, the download listener and the "app" interface are set only when there is a
        // URL, so an empty URL leaves a blank, unconfigured WebView.
        if (!mUrl.isNullOrEmpty()) {
            findViewById<DWebView>(R.id.mWebView).webChromeClient = object : WebChromeClient() {
                var mCallback: CustomViewCallback? = null

                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {
                    return super.onJsAlert(view, url, message, result)
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    if (!title.isNullOrEmpty()) {
                        if (!title.startsWith("http")) {
                            findViewById<TextView>(R.id.mTvTitle).text = title
                        }
                    }
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    val bar = findViewById<ProgressBar>(R.id.mProgress)
                    bar?.progress = newProgress
                }

                // Fullscreen video: the normal layout is hidden and the page-supplied view is
                // placed in the video container. onHideCustomView reverses these steps and empties
                // the container.
                override fun onShowCustomView(
                    view: View?,
                    callback: CustomViewCallback?
                ) {
                    findViewById<ConstraintLayout>(R.id.normalView).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.video).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.video).addView(view)
                    mCallback = callback
                    super.onShowCustomView(view, callback)
                }

                override fun onHideCustomView() {
                    findViewById<ConstraintLayout>(R.id.normalView).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.video).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.video).removeAllViews()
                    super.onHideCustomView()
                }
            }
            // The WebView does not download files itself. The download URL is offered to any app
            // that can view it, and browsable apps are targeted.
            findViewById<DWebView>(R.id.mWebView).setDownloadListener(object : DownloadListener {
                override fun onDownloadStart(
                    url: String?, userAgent: String?, contentDisposition: String?,
                    mimetype: String?, contentLength: Long
                ) {
                    val uri =
                        Uri.parse(url) // 下载链接
                    val intent =
                        Intent(Intent.ACTION_VIEW, uri)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)

                    // 没有应用能打开时不崩溃，同 openScheme
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Log.d("LoadUrl", "Open Fail " + e.message)
                    }
                }

            })
            findViewById<DWebView>(R.id.mWebView).webViewClient = object : WebViewClient() {

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    Log.d("LoadUrl", "Load Url is " + url)
                }

                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val scheme = request?.url
                    Log.d("LoadUrl", "scheme Url is " + scheme)
                    scheme?.let {
                        if (isSpecialScheme(scheme.toString())) {
                            val url = scheme.toString()
                            openScheme(url)
                            return true
                        }
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                // Older string-based callback: it only logs, so scheme interception happens in the
                // request-based overload above.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    Log.d("LoadUrl", "scheme Url is " + url)
                    return super.shouldOverrideUrlLoading(view, url)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
            // The interface is added before loadUrl so that the first page already sees the "app"
            // object.
            mJsApi = JsApi(this)
            findViewById<DWebView>(R.id.mWebView).addJavascriptInterface(mJsApi, "app")
            Log.d("LoadUrl", "load")
            findViewById<DWebView>(R.id.mWebView).loadUrl(mUrl!!)
        }
    }

    /**
     * A plain prefix test: "https" also starts with "http", so the first check alone decides.
     * Every URL not starting with "http", including "about:blank" or "javascript:", counts as
     * special.
     */
    private fun isSpecialScheme(url: String): Boolean {
        if (url.startsWith("https") || url.startsWith("http")) {
            return false
        }
        return true
    }

    /**
     * Any failure, including no app for the scheme or a malformed URI, is caught and logged so the
     * WebView stays on its current page.
     */
    private fun openScheme(scheme: String) {
        try {
            val action = Intent()
            action.action = Intent.ACTION_VIEW
            action.data = Uri.parse(scheme)
            LogUtils.d("LoadUrl", scheme)
            startActivity(action)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("LoadUrl", "Open Fail " + e.message)
        }
    }

    /**
     * Example: after three in-page navigations, the back key steps back three times before the
     * activity finishes, unless isDirectClose is set.
     */
    override fun onBackPressed() {
        if (!isDirectClose) {
            if (findViewById<DWebView>(R.id.mWebView).canGoBack()) {
                findViewById<DWebView>(R.id.mWebView).goBack()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Runs on the main thread because it touches the WebView. It builds a JsBase from status 200,
     * an empty JsonObject, the event's eventid, "response" and "login". The serialized JSON is
     * passed as the literal argument of the page's global appCallback function.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(event: WebRefreshUserInfoEvent) {
        val eventid = event.eventid
        val dataObj = JsonObject()
        val base = JsBase(200, dataObj, eventid, "response", "login")
        val returnJsonStr = JSONUtil.objectToJson(base)
        findViewById<DWebView>(R.id.mWebView).loadUrl("javascript:appCallback($returnJsonStr);")
    }

    /**
     * Reads navigationStyle, title, color and backgroundColor from the JSON string form of
     * jsBase.params. The work is posted with runOnUiThread so callers on any thread can use it.
     * Colour values must be strings that Color.parseColor accepts, such as "#RRGGBB".
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setToolBar(jsBase: JsBase) {
        runOnUiThread(Runnable() {
            run {
                //根据传入的navigationStyle 来确定是否隐藏Toolbar
                val navigationStyle = JSONUtil.getJsonObjectValue(
                    jsBase.params.toString(),
                    "navigationStyle",
                    String::class.java
                )
                // "custom" hides the toolbar and returns early, leaving the title and colours as
                // they were.
                if (!navigationStyle.isNullOrEmpty() && navigationStyle == "custom") {
                    findViewById<View>(R.id.mToolbar).visibility = View.GONE
                    return@Runnable
                } else {
                    findViewById<View>(R.id.mToolbar).visibility = View.VISIBLE
                }
                //设置标题
                val title =
                    JSONUtil.getJsonObjectValue(jsBase.params.toString(), "title", String::class.java)
                // A missing title clears the text rather than keeping the current one.
                findViewById<TextView>(R.id.mTvTitle).text = title ?: ""
                //设置文字颜色
                val color =
                    JSONUtil.getJsonObjectValue(jsBase.params.toString(), "color", String::class.java)
                if (!color.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.mTvTitle).setTextColor(Color.parseColor(color))
                } else {
                    findViewById<TextView>(R.id.mTvTitle).setTextColor(Color.parseColor("#000000"))
                }
                //设置背景颜色
                val backgroundColor = JSONUtil.getJsonObjectValue(
                    jsBase.params.toString(),
                    "backgroundColor",
                    String::class.java
                )
                // A page-supplied background always gets the white back icon, whatever its colour.
                // Without one, the toolbar and status bar reset to white with the default icon.
                if (!backgroundColor.isNullOrEmpty()) {
                    findViewById<View>(R.id.mToolbar).setBackgroundColor(Color.parseColor(backgroundColor))
                    window.statusBarColor = Color.parseColor(backgroundColor)
                    findViewById<ImageView>(R.id.mImgBack).setImageResource(R.mipmap.icon_back_white)
                } else {
                    findViewById<View>(R.id.mToolbar).setBackgroundColor(Color.parseColor("#ffffff"))
                    window.statusBarColor = Color.parseColor("#ffffff")
                    findViewById<ImageView>(R.id.mImgBack).setImageResource(R.mipmap.icon_back)
                }
            }
        })
    }

    override fun onDestroy() {
        // 移除后 findViewById 找不到它，先留住引用
        val webView = findViewById<DWebView>(R.id.mWebView)
        // Detaching from the parent comes first, then loading stops and scripts are disabled.
        // After clearing, both clients are dropped before destroy, so no callback reaches the
        // activity during teardown. Errors thrown by destroy are swallowed so that EventBus
        // unregistration and super.onDestroy still run.
        if (webView != null) {
            if (webView.parent != null) {
                (webView.parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearHistory()

            webView.clearView()
            webView.removeAllViewsInLayout()
            webView.removeAllViews()

            webView.webViewClient = null
            webView.webChromeClient = null
            try {
                webView.destroy()
            } catch (ex: Throwable) {

            }
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        Log.d("LoadUrl", "onStop")
        // 暂停网页，回来时在 onRestart 里继续；历史保留，返回键仍可后退
        findViewById<DWebView>(R.id.mWebView).onPause()
    }

    /**
     * onRestart follows only an onStop, so the WebView is paused and resumed in pairs. The first
     * start never calls onResume here.
     */
    override fun onRestart() {
        super.onRestart()
        Log.d("LoadUrl", "onRestart")
        findViewById<DWebView>(R.id.mWebView).onResume()
    }

    /**
     * Restyles the toolbar and loads a new URL into the same WebView, adding to its back history.
     * It uses the passed values rather than Intent extras. It relies on the clients and interface
     * set in initDataAndView, which exist only if the first URL was non-empty.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun load(
        url: String,
        title: String = "",
        isNeedToolbar: Boolean = true,
        toolbarTextColor: Int = Color.BLACK,
        toolbarBgColor: Int = Color.WHITE
    ) {
        findViewById<View>(R.id.mToolbar).visibility = if (isNeedToolbar) View.VISIBLE else View.GONE
        findViewById<View>(R.id.mToolbar).setBackgroundColor(toolbarBgColor)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = toolbarBgColor
        // Non-white text leaves the back icon and status bar icons as they were, so a previous
        // white setting is kept.
        if (toolbarTextColor == Color.WHITE) {
            findViewById<ImageView>(R.id.mImgBack).setImageResource(R.mipmap.icon_back_white)
            changeStatusBarTextImgColor(false)
        }
        findViewById<TextView>(R.id.mTvTitle).text = title
        findViewById<TextView>(R.id.mTvTitle).setTextColor(toolbarTextColor)
        Log.d("LoadUrl", url)
        findViewById<DWebView>(R.id.mWebView).loadUrl(url)
    }

    /**
     * The listener's share methods have empty bodies here.
     */
    private fun showShareDialog() {
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog = ShareBottomSheetDialog(this, object :
                ShareListener {
                override fun shareCopyLink() {
                }

                override fun shareWX() {
                }

                override fun shareQQ() {
                }

                override fun shareWeiBo() {
                }

                override fun sharePYQ() {
                }

                override fun dismiss() {
                }

            })
        }
        // The dialog opens only when an "id" extra was passed. The title is used for both of the
        // first two arguments, and the link is H5Address.NEWS_SHARE with the id appended. For
        // example, id "42" gives NEWS_SHARE followed by "42".
        if (intent.getStringExtra("id") != null) {
            shareBottomSheetDialog!!.setContent(
                intent.getStringExtra(TITLE) ?: "",
                intent.getStringExtra(TITLE) ?: "",
                H5Address.NEWS_SHARE + intent.getStringExtra("id"),
                null
            )
            shareBottomSheetDialog!!.show()
        }
    }
}
