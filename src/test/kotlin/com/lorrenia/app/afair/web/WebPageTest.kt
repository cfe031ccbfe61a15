/*
 * Checks the in-app web page and the portal page as a user reaches them, through Robolectric's
 * WebView shadow: the loaded URL, settings, session cookie, title, back navigation, links,
 * downloads and release on close. follow() plays the WebView asking its client whether to take a
 * link over, so a test can assert that decision, where true means the link is handed elsewhere and
 * false means the page loads it. Downloads and closing are driven through the shadow's download
 * listener and the activity controller.
 */
package com.lorrenia.app.afair.web

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.ui.mine.AboutUsActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.ui.webview.WebViewPortalActivity
import com.lorrenia.app.afair.utils.SPUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J41 in-app web page, J43 web portal. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    @Before
    fun setUp() = TestKit.setUp()

    /** A link the page follows, as the WebView asks its client. */
    private fun follow(web: WebView, link: String) = web.let {
        shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
    }

    @Test
    fun webPage_loadsWithTitleAndSession_backWalksHistory_otherSchemesHandedOver() {
        // Logged in first so that the server has set a session cookie to find in the WebView.
        TestKit.login("13800000001", 1)
        val about = TestKit.launch(AboutUsActivity::class.java)
        about.findViewById<TextView>(R.id.mTvAgreement).performClick()
        val a = TestKit.next(about) as WebViewActivity
        val web = a.findViewById<WebView>(R.id.mWebView)
        assertEquals(H5Address.USER, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled && web.settings.userAgentString.endsWith(" rim20"))
        assertTrue("用户服务协议" in TestKit.texts(a))
        // the page is logged in: the session the server set is in the WebView's cookie store
        val session = SPUtils.getCookie()!!.single().substringBefore(";")
        assertTrue(CookieManager.getInstance().getCookie(H5Address.USER).contains(session))
        // The page's own title replaces the one the page was started with.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "用户协议")
        assertEquals("用户协议", a.findViewById<TextView>(R.id.mTvTitle).text.toString())

        // Non-web schemes are handed to the system as ACTION_VIEW with the same URI, and the
        // client returns true so the WebView does not try to load them.
        for (link in listOf("tel:057188888888", "weixin://dl/business/?t=abc")) {
            assertTrue(follow(web, link))
            val sent = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, sent.action)
            assertEquals(link, sent.dataString)
        }
        // An ordinary page link returns false, so the WebView loads it itself.
        assertFalse(follow(web, H5Address.CALENDAR))

        // the user followed a link: two pages in the history
        shadowOf(web).pushEntryToHistory(H5Address.USER)
        shadowOf(web).pushEntryToHistory(H5Address.PRIVACY)
        // The first back press makes one goBack and leaves nothing further back in the history, so
        // the second back press closes the page.
        a.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun webPage_shareIconSharesTheNewsLink() {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With share shown and id "1", the copied link is NEWS_SHARE + id, not the loaded NEWS +
        // "1".
        WebViewActivity.startWebActivity(H5Address.NEWS + "1", host, "展会新闻", isShowShare = true, id = "1")
        val a = TestKit.next(host)
        a.findViewById<android.view.View>(R.id.mImgRight).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<TextView>(R.id.mTvLink).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(H5Address.NEWS_SHARE + "1", clip.getItemAt(0).text.toString())
    }

    @Test
    fun portal_loadsItsPageWithItsTitle() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewPortalActivity.startWebActivity(H5Address.CALENDAR, host, "展会日历")
        val a = TestKit.next(host)
        val web = a.findViewById<WebView>(R.id.mWebView)
        assertEquals(H5Address.CALENDAR, shadowOf(web).lastLoadedUrl)
        assertTrue("展会日历" in TestKit.texts(a))
        shadowOf(web).webChromeClient.onReceivedTitle(web, "日历")
        assertEquals("日历", a.findViewById<TextView>(R.id.mTvTitle).text.toString())
        // a download that no installed app opens: the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // The arguments are the URL, user agent, content disposition, MIME type and content
        // length.
        shadowOf(web).downloadListener.onDownloadStart(H5Address.CALENDAR + ".pdf", "", "", "application/pdf", 1L)
        assertFalse(a.isFinishing)
    }

    @Test
    fun webPage_unopenableDownloadIgnored_closedPageReleased() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewActivity.startWebActivity(H5Address.USER, host, "用户协议")
        // Built through a controller from the host's intent so that the test can drive pause, stop
        // and destroy.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(page.get().findViewById<WebView>(R.id.mWebView)).downloadListener
            .onDownloadStart(H5Address.USER + ".pdf", "", "", "application/pdf", 1L)
        assertFalse(page.get().isFinishing)
        // closed: the web view is released and the page no longer gets the app's events
        page.pause().stop().destroy()
        // After destroy the page must no longer be registered on the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(page.get()))
    }
}
