/*
 * Serves as the bridge object that page JavaScript calls. Each method receives a JSON string,
 * parses it into JsBase and reads its arguments from the params field (eventid is the one read
 * from the top level). Calls arrive on the WebView's background bridge thread, not the UI thread,
 * so parsing happens there and any view change is posted through runOnUiThread. Results leave the
 * class in three ways: style changes on the host WebViewActivity, new activities (account
 * selection, photo browser, another web page), or EventBus events. The only state kept between
 * calls is the share dialog, created lazily and then reused.
 */
package com.lorrenia.app.afair.ui.webview

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.melvabex.mvvm_base.utils.JSONUtil
import com.melvabex.mvvm_base.utils.LogUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.event.GoHome
import com.lorrenia.app.afair.model.event.RefreshUserInfoEvent
import com.lorrenia.app.afair.ui.account.SelectAccountActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.webview.model.JsBase
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException

class JsApi(val activity: WebViewActivity) {

    /**
     * Created on the first share call and reused for later ones; it is only touched on the UI
     * thread, because showShareDialog is reached only through runOnUiThread.
     */
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    /**
     * 动态设置导航栏
     * @param json String
     */
    @JavascriptInterface
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setNavigationStyle(json: String) {
        // The parsed object is handed whole to the host activity, which reads the style fields
        // itself.
        val jsBase = JSONUtil.jsonToObject(json, JsBase::class.java)
        activity.setToolBar(jsBase)
    }

    /**
     * 动态设置导航名字
     * @param json String
     */
    @JavascriptInterface
    fun setNavigationBarTitle(json: String) {
        // If parsing yields null, !! throws NullPointerException on the bridge thread and nothing
        // changes; the same holds for every method here that uses !! after jsonToObject.
        val jsBase = JSONUtil.jsonToObject(json, JsBase::class.java)!!
        val title =
            JSONUtil.getJsonObjectValue(jsBase.params.toString(), "title", String::class.java)
        // The view is looked up on the bridge thread, but its text is set only inside
        // runOnUiThread, because views may only be changed from the UI thread.
        val tv = activity.findViewById<TextView>(R.id.mTvTitle)
        activity.runOnUiThread { tv.text = title }
    }

    @JavascriptInterface
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setNavigationBarColor(json: String) {
        val jsBase: JsBase = JSONUtil.jsonToObject(json, JsBase::class.java)!!
        val color =
            JSONUtil.getJsonObjectValue(jsBase.params.toString(), "color", String::class.java)
        val backgroundColor =
            JSONUtil.getJsonObjectValue(
                jsBase.params.toString(),
                "backgroundColor",
                String::class.java
            )
        //设置状态栏（颜色在此解析，视图在主线程改）
        val textColor = Color.parseColor(color)
        // Both strings must be in a form Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB"; otherwise it throws before the UI block is posted, so neither the title nor
        // the bars are changed.
        val bgColor = Color.parseColor(backgroundColor)
        activity.runOnUiThread {
            val tv = activity.findViewById<TextView>(R.id.mTvTitle)
            tv.setTextColor(textColor)
            val window: Window = activity.window
            // The same bgColor goes to both the status bar and the toolbar so they match;
            // statusBarColor needs API 21, hence the @RequiresApi on this method.
            window.statusBarColor = bgColor
            val mToolbar = activity.findViewById<View>(R.id.mToolbar)
            mToolbar.setBackgroundColor(bgColor)
        }
    }

    /**
     * 选择账号登录
     * @param json String
     */
    @JavascriptInterface
    fun login(json: String) {
        val jsBase = JSONUtil.jsonToObject(json, JsBase::class.java)!!
        val intent = Intent(activity, SelectAccountActivity::class.java)
        // eventid is taken from the top level of the JsBase, not from params, and is passed on
        // under the key "eventid".
        intent.putExtra("eventid",jsBase.eventid)
        activity.startActivity(intent)
    }

    /**
     * 更新个人信息
     * @param json String
     */
    @JavascriptInterface
    fun refreshUserInfo(json: String) {
        // The json argument is ignored; every subscriber to RefreshUserInfoEvent on the default
        // bus receives the event.
        EventBus.getDefault().post(RefreshUserInfoEvent())
    }

    /**
     * 显示加载动画
     * @param json String
     */
    @JavascriptInterface
    fun showNavigationBarLoading(json: String) {
        val progressBar: ProgressBar = activity.findViewById(R.id.mProgress)
        activity.runOnUiThread { progressBar.visibility = View.VISIBLE }
    }

    /**
     * 图片预览
     * @param json String
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun previewImage(json: String) {
        val jsBase = JSONUtil.jsonToObject(json, JsBase::class.java)!!
        val urls =
            JSONUtil.getJsonObjectValue(jsBase.params.toString(), "urls", JSONArray::class.java)
        val current =
            JSONUtil.getJsonObjectValue(jsBase.params.toString(), "current", Int::class.java)
        // If "urls" is absent, nothing opens. Example: urls ["a","b","c"] with current 1 opens the
        // browser on "b", showing "2/3"; PhotoBrowserActivity reads current with a default of 0.
        if (urls != null) {
            val imageUrls = ArrayList<String>()
            for (i in 0 until urls.length()) {
                imageUrls.add(urls.getString(i))
            }
            val intent = Intent(activity, PhotoBrowserActivity::class.java)
            intent.putStringArrayListExtra("imageUrls", imageUrls)
            intent.putExtra("current", current)
            activity.startActivity(intent)
        }
    }

    /**
     * 分享
     * @param json String
     */
    @JavascriptInterface
    fun share(json: String) {
        val jsBase = JSONUtil.jsonToObject(json, JsBase::class.java)!!
        // params is turned into a string on the bridge thread; the dialog, being a view, is built
        // and shown on the UI thread.
        val params = jsBase.params.toString()
        activity.runOnUiThread { showShareDialog(params) }
    }

    /**
     * 跳转页面
     * @param json String
     */
    @JavascriptInterface
    fun navigateTo(json: String) {
        LogUtils.d(json)
        val jsBase = JSONUtil.jsonToObject(json, JsBase::class.java)!!
        // A missing url makes !! throw before any page opens; an empty string passes here but is
        // stopped by the isNotEmpty check below.
        val url =
            JSONUtil.getJsonObjectValue(jsBase.params.toString(), "url", String::class.java)!!
        LogUtils.d(url)
        val navigationStyle = JSONUtil.getJsonObjectValue(
            jsBase.params.toString(),
            "navigationStyle",
            String::class.java
        )
        // Missing optional fields fall back to an empty title, an empty text style (which gives
        // black text) and a white "#ffffff" background.
        var navigationBarTitleText = JSONUtil.getJsonObjectValue(
            jsBase.params.toString(),
            "navigationBarTitleText",
            String::class.java
        )
        if (navigationBarTitleText == null) {
            navigationBarTitleText = ""
        }
        var navigationBarTextStyle = JSONUtil.getJsonObjectValue(
            jsBase.params.toString(),
            "navigationBarTextStyle",
            String::class.java
        )
        if (navigationBarTextStyle == null) {
            navigationBarTextStyle = ""
        }
        var navigationBarBackgroundColor = JSONUtil.getJsonObjectValue(
            jsBase.params.toString(),
            "navigationBarBackgroundColor",
            String::class.java
        )
        if (navigationBarBackgroundColor == null) {
            navigationBarBackgroundColor = "#ffffff"
        }
        if (url.isNotEmpty()) {
            var textColor: Int = Color.BLACK

            // Only the exact value "white" gives white text; "black", "" or any other value gives
            // black. Example: "white" with navigationBarBackgroundColor "#333333" gives white text
            // on that background.
            if (navigationBarTextStyle == "white") {
                textColor = Color.WHITE
            } else if (navigationBarTextStyle == "black") {
                textColor = Color.BLACK
            } else {
                textColor = Color.BLACK
            }

            // The fifth argument is true unless navigationStyle is exactly "custom", so an absent
            // navigationStyle (null) also gives true; a background string that Color.parseColor
            // rejects throws here, and no page opens.
            WebViewActivity.startWebActivity(
                url, activity, navigationBarTitleText, false, navigationStyle != "custom",
                false, textColor, Color.parseColor(navigationBarBackgroundColor)
            )
        }
    }

    /**
     * 跳转tab
     * @param json String
     */
    @JavascriptInterface
    fun switchTab(json: String) {
        LogUtils.d(json)
        val jsBase = JSONUtil.jsonToObject(json, JsBase::class.java)!!
        val name = JSONUtil.getJsonObjectValue(jsBase.params.toString(), "name", String::class.java)
        // "activity" is matched and does nothing; "user" posts GoHome with
        // MainActivity.MINE_FRAGMENT; a missing name or any other value posts GoHome() with no
        // argument.
        when (name) {
            "activity" -> {
            }
            "user" -> {
                EventBus.getDefault().post(GoHome(MainActivity.MINE_FRAGMENT));
            }
            else -> {
                EventBus.getDefault().post(GoHome());
            }
        }
    }

    /**
     * 重定向
     * @param json String
     */
    @JavascriptInterface
    fun redirectTo(json: String) {
        LogUtils.d(json)
        // Parsing, defaults and colour choice match navigateTo step for step; the only difference
        // is that this activity closes at the end.
        val jsBase = JSONUtil.jsonToObject(json, JsBase::class.java)!!
        val url =
            JSONUtil.getJsonObjectValue(jsBase.params.toString(), "url", String::class.java)!!
        LogUtils.d(url)
        val navigationStyle = JSONUtil.getJsonObjectValue(
            jsBase.params.toString(),
            "navigationStyle",
            String::class.java
        )
        var navigationBarTitleText = JSONUtil.getJsonObjectValue(
            jsBase.params.toString(),
            "navigationBarTitleText",
            String::class.java
        )
        if (navigationBarTitleText == null) {
            navigationBarTitleText = ""
        }
        var navigationBarTextStyle = JSONUtil.getJsonObjectValue(
            jsBase.params.toString(),
            "navigationBarTextStyle",
            String::class.java
        )
        if (navigationBarTextStyle == null) {
            navigationBarTextStyle = ""
        }
        var navigationBarBackgroundColor = JSONUtil.getJsonObjectValue(
            jsBase.params.toString(),
            "navigationBarBackgroundColor",
            String::class.java
        )
        if (navigationBarBackgroundColor == null) {
            navigationBarBackgroundColor = "#ffffff"
        }
        if (url.isNotEmpty()) {
            var textColor: Int = Color.BLACK

            if (navigationBarTextStyle == "white") {
                textColor = Color.WHITE
            } else if (navigationBarTextStyle == "black") {
                textColor = Color.BLACK
            } else {
                textColor = Color.BLACK
            }

            WebViewActivity.startWebActivity(
                url, activity, navigationBarTitleText, false, navigationStyle != "custom",
                false, textColor, Color.parseColor(navigationBarBackgroundColor)
            )
        }
        // Runs whether or not a page was opened, so an empty url closes the current page with
        // nothing in its place; otherwise the new page starts first and then replaces this one.
        activity.finish()
    }

    /**
     * 返回
     * @param json String
     */
    @JavascriptInterface
    fun navigateBack(json: String) {
        // The json argument is ignored; the call simply closes the host WebViewActivity.
        activity.finish()
    }

    /**
     * 导航到
     * @param json String
     */
    @JavascriptInterface
    fun openLocation(json: String) {

    }

    /**
     * 播放视频
     * @param json String
     */
    @JavascriptInterface
    fun playVideo(json: String) {
        val jsBase = JSONUtil.jsonToObject(json, JsBase::class.java)
        val url =
            JSONUtil.getJsonObjectValue(jsBase.params.toString(), "url", String::class.java)
    }

    /**
     * 分享弹窗
     * @param params String
     */
    private fun showShareDialog(params: String) {
        // Any of the four fields is null when absent from params, and is passed to setContent as
        // read.
        val title = JSONUtil.getJsonObjectValue(params, "title", String::class.java)
        val desc = JSONUtil.getJsonObjectValue(params, "desc", String::class.java)
        val link = JSONUtil.getJsonObjectValue(params, "link", String::class.java)
        val imgUrl = JSONUtil.getJsonObjectValue(params, "imgUrl", String::class.java)
        // The dialog and its listener are built only once; later shares reuse the same dialog and
        // only replace its content before show().
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog =
                ShareBottomSheetDialog(activity, object : ShareListener {
                    override fun shareWX() {
                    }

                    override fun shareWeiBo() {
                    }

                    override fun sharePYQ() {
                    }

                    override fun shareQQ() {
                    }

                    override fun shareCopyLink() {
                    }

                    override fun dismiss() {
                    }

                });
        }
        shareBottomSheetDialog!!.setContent(title, desc, link, imgUrl)
        shareBottomSheetDialog!!.show()
    }
}
