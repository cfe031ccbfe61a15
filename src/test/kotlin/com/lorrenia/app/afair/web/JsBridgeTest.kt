/*
 * Drives the page's "app" JavaScript bridge the way a page does. open() starts a WebViewActivity
 * from any activity and takes the activity started next. js() finds the named bridge method by
 * reflection, checks that it is annotated for JavaScript, and wraps the params in the request
 * envelope. It then calls the method on a thread of its own with a Looper and idles the main
 * looper, so UI work the bridge posted has run before the asserts. Whatever the method threw comes
 * back as the result rather than failing the test, so a test can assert on the page's JS error
 * too.
 */
package com.lorrenia.app.afair.web

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.account.LoginActivity
import com.lorrenia.app.afair.ui.account.SelectAccountActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.webview.MJavascriptInterface
import com.lorrenia.app.afair.ui.webview.PhotoBrowserActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.InvocationTargetException
import kotlin.concurrent.thread

/** J42: the page's window.app bridge (JsApi), called as a page calls it. */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestKit.setUp()

    /** The page as a screen of the app opens it (any screen: the bridge is the same). */
    private fun open(from: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()): WebViewActivity {
        // The page opened here is only a host for the bridge; the tests then check the toolbar,
        // started activities and clipboard.
        WebViewActivity.startWebActivity(H5Address.BUYER, from, "买家主页")
        // The cast fails the test if the next started activity is not a WebViewActivity.
        return TestKit.next(from) as WebViewActivity
    }

    /**
     * The shadow exposes the registered JavaScript interfaces and the last loaded URL, neither of
     * which a plain WebView gives back.
     */
    private fun web(a: WebViewActivity) = shadowOf(a.findViewById<WebView>(R.id.mWebView))

    /**
     * app.<method>(json) as the page calls it: only a @JavascriptInterface method is reachable, and it runs
     * on the WebView's own JavaBridge thread. Returns what it threw (the page's JS error), after the main looper ran.
     */
    private fun js(a: WebViewActivity, method: String, params: String, eventid: String = "e1"): Throwable? {
        val api = web(a).getJavascriptInterface("app")
        // getMethod finds only a public method taking exactly one String, which is the shape every
        // bridge call has; any other name or signature throws NoSuchMethodException.
        val m = api.javaClass.getMethod(method, String::class.java)
        // Robolectric does not hide unannotated methods, but a real WebView does (API 17+), so the
        // test checks the annotation itself.
        assertTrue("$method is not exposed to JavaScript", m.isAnnotationPresent(JavascriptInterface::class.java))
        // params is spliced in as raw JSON text, so callers pass an object literal: share with
        // eventid "e1" becomes
        // {"code":0,"params":{...},"eventid":"e1","type":"request","func":"share"}.
        val json = """{"code":0,"params":$params,"eventid":"$eventid","type":"request","func":"$method"}"""
        var err: Throwable? = null
        thread(name = "JavaBridge") {
            Looper.prepare() // a HandlerThread, as the WebView's is
            // Reflection wraps what the method threw in InvocationTargetException; its cause is
            // the method's own exception, for example a NullPointerException for missing params.
            try { m.invoke(api, json) } catch (e: InvocationTargetException) { err = e.cause }
        }.join()
        // Work the bridge posts to the main thread only runs when the main looper is idled;
        // without this the asserts would see the page as it was before the call.
        shadowOf(Looper.getMainLooper()).idle()
        return err
    }

    /**
     * Fails with a ClassCastException if the view's background is not a plain colour.
     */
    private fun bg(v: View) = (v.background as ColorDrawable).color

    @Test
    fun bridge_setsToolbarStyleTitleAndColours() {
        val a = open()
        val title = a.findViewById<TextView>(R.id.mTvTitle)
        val bar = a.findViewById<View>(R.id.mToolbar)
        // Null means the call threw nothing; the single call sets the title, text colour, toolbar
        // colour and status-bar colour together.
        assertNull(js(a, "setNavigationStyle", """{"title":"采购商","color":"#ffffff","backgroundColor":"#14C287"}"""))
        assertEquals("采购商", title.text.toString())
        assertEquals(Color.WHITE, title.currentTextColor)
        assertEquals(Color.parseColor("#14C287"), bg(bar))
        assertEquals(Color.parseColor("#14C287"), a.window.statusBarColor)

        assertNull(js(a, "setNavigationBarTitle", """{"title":"我的采购"}"""))
        assertEquals("我的采购", title.text.toString())
        assertNull(js(a, "setNavigationBarColor", """{"color":"#333333","backgroundColor":"#ff0000"}"""))
        assertEquals(Color.parseColor("#333333"), title.currentTextColor)
        assertEquals(Color.RED, bg(bar))

        // The "custom" style hides the toolbar completely.
        assertNull(js(a, "setNavigationStyle", """{"navigationStyle":"custom"}"""))
        assertEquals(View.GONE, bar.visibility)

        // The bar is hidden first, so VISIBLE afterwards can only come from the bridge call.
        val progress = a.findViewById<View>(R.id.mProgress).apply { visibility = View.GONE }
        assertNull(js(a, "showNavigationBarLoading", "{}"))
        assertEquals(View.VISIBLE, progress.visibility)
    }

    @Test
    fun bridge_opensPreviewPagesAndLogin_switchesTab_closes() {
        // Opened from MainActivity so that switchTab has a main screen to act on.
        val main = TestKit.launch(MainActivity::class.java)
        val a = open(main)
        val img = H5Address.BUYER + ".png"
        // current is zero-based: index 1 of two images shows as "2/2".
        assertNull(js(a, "previewImage", """{"urls":["$img","$img"],"current":1}"""))
        val photos = TestKit.next(a)
        assertTrue(photos is PhotoBrowserActivity && "2/2" in TestKit.texts(photos))
        // the page's openImage(img): the viewer opens on the tapped image
        MJavascriptInterface(a, arrayListOf("$img?1", "$img?2", "$img?3")).openImage("$img?2")
        assertTrue("2/3" in TestKit.texts(TestKit.next(a)))

        // The new page takes its title and colours from the call; the "white" text style gives
        // Color.WHITE.
        assertNull(js(a, "navigateTo", """{"url":"${H5Address.VISITORS}","navigationBarTitleText":"我的商机",
            "navigationBarTextStyle":"white","navigationBarBackgroundColor":"#14C287"}"""))
        val page = TestKit.next(a) as WebViewActivity
        assertEquals(H5Address.VISITORS, web(page).lastLoadedUrl)
        assertTrue("我的商机" in TestKit.texts(page))
        assertEquals(Color.WHITE, page.findViewById<TextView>(R.id.mTvTitle).currentTextColor)
        assertEquals(Color.parseColor("#14C287"), bg(page.findViewById(R.id.mToolbar)))

        // The "user" tab checks the mine button and brings MainActivity forward with a new start
        // intent.
        assertNull(js(a, "switchTab", """{"name":"user"}"""))
        assertTrue(main.findViewById<RadioButton>(R.id.mRbMine).isChecked)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // login opens the account picker, and a later refreshUserInfo closes it.
        assertNull(js(a, "login", "{}"))
        val pick = TestKit.next(a) as SelectAccountActivity
        assertNull(js(a, "refreshUserInfo", "{}"))
        assertTrue(pick.isFinishing)

        // Called on the second page: redirectTo opens the URL in a new page and finishes the one
        // that asked.
        assertNull(js(page, "redirectTo", """{"url":"${H5Address.CALENDAR}"}"""))
        assertEquals(H5Address.CALENDAR, web(TestKit.next(page) as WebViewActivity).lastLoadedUrl)
        assertTrue(page.isFinishing)
        assertNull(js(a, "navigateBack", "{}"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun bridge_sharesThePageLink() {
        val a = open()
        assertNull(js(a, "share", """{"title":"采购商","desc":"找好货","link":"${H5Address.BUYER}"}"""))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet is ShareBottomSheetDialog && sheet.isShowing)
        sheet.findViewById<TextView>(R.id.mTvLink).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(H5Address.BUYER, clip.getItemAt(0).text.toString())
    }

    @Test
    fun bridge_missingParams_fallBackOrDoNothing() {
        val a = open()
        // no urls: no preview; no url or colours: a JS error, the app stays
        assertNull(js(a, "previewImage", """{"current":0}"""))
        // No url and no colours throw on the bridge thread; nextStartedActivity being null shows
        // that none of these three calls started anything.
        assertTrue(js(a, "navigateTo", "{}") is NullPointerException)
        assertTrue(js(a, "setNavigationBarColor", "{}") is NullPointerException)
        assertNull(shadowOf(a).nextStartedActivity)
        // no title or colours: empty title, white toolbar, black text
        assertNull(js(a, "setNavigationStyle", "{}"))
        assertEquals("", a.findViewById<TextView>(R.id.mTvTitle).text.toString())
        assertEquals(Color.WHITE, bg(a.findViewById(R.id.mToolbar)))
        assertEquals(Color.BLACK, a.findViewById<TextView>(R.id.mTvTitle).currentTextColor)
        // no link: the sheet still opens, copying copies nothing
        assertNull(js(a, "share", """{"title":"采购商"}"""))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mTvLink).performClick()
        assertFalse((app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).hasPrimaryClip())
        // no url to redirect to: the page only closes
        assertNull(js(a, "redirectTo", """{"url":""}"""))
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(a.isFinishing)
    }

    @Test
    fun bridge_login_pageGetsItsCallbackAfterLogin() {
        val a = open()
        // The eventid is set so that the callback can be matched to this call.
        assertNull(js(a, "login", "{}", eventid = "login-7"))
        val pick = TestKit.next(a) as SelectAccountActivity
        pick.findViewById<View>(R.id.mPersonal).performClick()
        val login = TestKit.next(pick) as LoginActivity
        val phone = "13900000077"
        login.findViewById<EditText>(R.id.mEtPhone).setText(phone)
        login.findViewById<View>(R.id.mBtnSendCode).performClick()
        // The code arrives from the test server asynchronously, so the test waits until one is
        // recorded for this phone before typing it in.
        TestFair.idleUntil { TestFair.lastCode(phone) != null }
        login.findViewById<EditText>(R.id.mEtCode).setText(TestFair.lastCode(phone))
        login.findViewById<CheckBox>(R.id.mCheckBox).isChecked = true
        login.findViewById<View>(R.id.mTvConfirm).performClick()
        TestFair.idleUntil { login.isFinishing }

        // After login the page is answered by loading a javascript:appCallback(...) URL that
        // carries the request's eventid and func and code 200.
        val callback = web(a).lastLoadedUrl
        assertTrue(callback, callback.startsWith("javascript:appCallback(") && "\"eventid\":\"login-7\"" in callback
            && "\"func\":\"login\"" in callback && "\"code\":200" in callback)
        assertTrue(pick.isFinishing && SPUtils.isLogin())
    }
}
