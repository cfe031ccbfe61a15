/*
 * Checks the Mine profile card, nickname editing, the company record screen and the two web pages
 * reached from Mine, for accounts logged in with different roles. Tests open screens by clicking
 * and taking the activity started next, then compare shown texts and view visibility. Some changes
 * go straight through ApiService, so a pull-to-refresh has to bring them into the app. shown()
 * turns a list of view ids into visibility flags, so one assertion covers a role's layout.
 */
package com.lorrenia.app.afair.account

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.bean.ModifyUser
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.account.ModifyNickNameActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.SPUtils
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.utils.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J28 profile card, J30 nickname, J32 company record, J35/J36 the member and business web pages. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * A getter, so every use creates a service instance through RetrofitUtils instead of keeping
     * one from construction.
     */
    private val api get() = RetrofitUtils.createServiceInstance(ApiService::class.java)

    @Before
    fun setUp() = TestKit.setUp()

    /**
     * Flags come back in the same order as ids. Only VISIBLE counts as true: GONE and INVISIBLE
     * are both false.
     */
    private fun shown(a: android.app.Activity, vararg ids: Int) = ids.map { a.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun profileCardShowsLeadBuyerAndPullReloads() {
        TestKit.login("13800000003", 2)
        val main = AccountSteps.mine("张总")
        assertEquals("杭州优选贸易有限公司", main.findViewById<TextView>(R.id.mTvContent).text)
        assertEquals("已认证", main.findViewById<TextView>(R.id.mCompanyState).text)
        // createdFromResId tells which mipmap the identity badge was loaded from.
        assertEquals(R.mipmap.tag_buyer_leader, shadowOf(main.findViewById<ImageView>(R.id.mTvIdentity).drawable).createdFromResId)
        assertEquals(listOf(true, true, true, true, false),
            shown(main, R.id.mCompany, R.id.mMemberManagement, R.id.mCollect, R.id.mLookHistory, R.id.mBusiness))
        // 在别处改了名：下拉刷新从服务器重新读取
        api.modifyUser(ModifyUser(name = "张经理", type = 1)).blockingFirst()
        AccountSteps.pull(main)
        TestFair.idleUntil { main.findViewById<TextView>(R.id.mTvUserName).text == "张经理" }
        // The refresh also writes the new name into the saved user, not only onto the card.
        assertEquals("张经理", SPUtils.getUserInfo()!!.name)
    }

    @Test
    fun nicknameSavedAndShownOnProfileAndMine() {
        TestKit.login("13800000000")
        val main = AccountSteps.mine("用户0000")
        main.findViewById<View>(R.id.mUserInfoRl).performClick()
        val info = TestKit.next(main)
        info.findViewById<View>(R.id.mRlNickName).performClick()
        val edit = TestKit.next(info)
        val field = edit.findViewById<EditText>(R.id.mEtNickName)
        assertEquals("用户0000", field.text.toString())
        fun save(name: String): String? {
            field.setText(name)
            edit.findViewById<View>(R.id.mTvRightText).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        // An empty name is refused. The 12-character name (five two-character pairs plus two
        // digits) is refused as too long. The 4-character name below is accepted, so the limit
        // lies between 4 and 11.
        assertEquals("请输入昵称", save(""))
        assertEquals("输入的昵称过长", save("展客展客展客展客展客01"))
        save("展客01")
        // A successful save closes the editor. The profile screen, Mine and the server all show
        // the new name without a manual reload.
        TestFair.idleUntil { edit.isFinishing }
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("展客01", info.findViewById<TextView>(R.id.mTvNickName).text)
        assertEquals("展客01", main.findViewById<TextView>(R.id.mTvUserName).text)
        assertEquals("展客01", api.getUserInfo().blockingFirst().data.name)
    }

    @Test
    fun nicknameKeptWhenServerUnreachable() {
        TestKit.login("13800000000")
        // Points the app at a loopback port so the request cannot reach the fake server. The
        // editor must then stay open, and the saved name must not change.
        UrlUtils.saveUrl("http://127.0.0.1:1/")
        val edit = TestKit.launch(ModifyNickNameActivity::class.java)
        edit.findViewById<EditText>(R.id.mEtNickName).setText("展客01")
        edit.findViewById<View>(R.id.mTvRightText).performClick()
        TestFair.idleUntil { ShadowToast.getTextOfLatestToast() == "服务器异常" }
        assertFalse(edit.isFinishing)
        assertEquals("用户0000", SPUtils.getUserInfo()!!.name)
    }

    @Test
    fun companyRecordOfExhibitorAndLeadBuyer() {
        TestKit.login("13800000001", 1)
        val main = AccountSteps.mine("鲜果王")
        main.findViewById<View>(R.id.mCompany).performClick()
        // The exhibitor's record is checked without waiting, right after the page opens.
        assertTrue(TestKit.texts(TestKit.next(main)).containsAll(listOf("鲜果王", "参展商", "水果", "浙江浙农鲜果合作社")))
        // 认证管理员：企业记录由服务器给出
        TestKit.login("13800000003", 2)
        main.findViewById<View>(R.id.mCompany).performClick()
        val admin = TestKit.next(main)
        // The lead buyer's record is awaited until the credit code arrives from the server, and
        // only then are the other fields checked.
        TestFair.idleUntil { TestKit.texts(admin).contains("91330100MA2AFAIR01") }
        assertTrue(TestKit.texts(admin).containsAll(listOf("张总", "总经理", "杭州优选贸易有限公司", "张三")))
    }

    @Test
    fun businessPageForExhibitorMemberPageForLeadBuyer() {
        TestKit.login("13800000001", 1)
        val main = AccountSteps.mine("鲜果王")
        // An exhibitor sees the business entry and no member management. The lead buyer at 340
        // sees the reverse.
        assertEquals(listOf(true, false), shown(main, R.id.mBusiness, R.id.mMemberManagement))
        main.findViewById<View>(R.id.mBusiness).performClick()
        val business = shadowOf(main).nextStartedActivity
        // Business opens a WebViewActivity intent with a title and H5Address.VISITORS. The test
        // checks the intent only; nothing is launched.
        assertEquals("我的商机", business.getStringExtra(WebViewActivity.TITLE))
        assertEquals(H5Address.VISITORS, business.getStringExtra(WebViewActivity.URL))
        TestKit.login("13800000003", 2)
        AccountSteps.pull(main)
        TestFair.idleUntil { main.findViewById<TextView>(R.id.mTvUserName).text == "张总" }
        assertEquals(listOf(false, true), shown(main, R.id.mBusiness, R.id.mMemberManagement))
        main.findViewById<View>(R.id.mMemberManagement).performClick()
        val page = TestKit.next(main)
        // The member page really loads H5Address.BUYER into its WebView.
        assertEquals(H5Address.BUYER, shadowOf(page.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
        assertTrue(TestKit.texts(page).contains("成员管理"))
        // 网页与原生共用会话
        assertTrue(CookieManager.getInstance().getCookie(H5Address.BUYER).contains("SESSION="))
    }
}
