/*
 * Follows the login cookie after TestKit.login: stored by SPUtils, copied into the WebView
 * CookieManager for H5_URL, and alone enough for the server to identify the user. It also checks
 * that a session the server no longer knows clears local login state and opens the account picker.
 * That happens through a relaunch intent carrying exit=true, which the test hands back to the
 * running MainActivity.
 */
package com.lorrenia.app.afair.shell

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.account.SelectAccountActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.utils.SPUtils
import com.melvabex.mvvm_base.H5_URL
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** BG-2 the login cookie, BG-1 an expired session. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestKit.setUp()

    private fun mine(): MainActivity {
        val main = TestKit.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.mRbMine).performClick()
        return main
    }

    @Test
    fun loginCookieIsKeptSentAndGivenToWebView() {
        TestKit.login("13800000001")
        // single fails unless exactly one cookie is stored.
        val cookie = SPUtils.getCookie()!!.single()
        assertTrue(cookie.startsWith("SESSION="))
        // CookieManager returns only name=value pairs, so the stored cookie is cut at its first
        // semicolon, dropping attributes.
        assertEquals(cookie.substringBefore(';'), CookieManager.getInstance().getCookie(H5_URL))
        // 只凭 Cookie，服务器认出用户：我的页由 GET user 填出
        SPUtils.saveUserInfo(null)
        val main = mine()
        // With user info cleared, the name can come only from the server recognising the cookie.
        TestFair.idleUntil { main.findViewById<TextView>(R.id.mTvUserName).text == "鲜果王" }
        assertTrue(SPUtils.isLogin())
    }

    @Test
    fun expiredSessionIsClearedAndAccountPickerOpens() {
        TestKit.login("13800000001")
        TestFair.server.reset() // 服务器忘记所有会话：保存的 Cookie 已过期
        val main = mine()
        var relaunch: Intent? = null
        TestFair.idleUntil {
            // Drains started intents until one carries exit=true; a missing extra reads as false.
            relaunch = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.getBooleanExtra("exit", false) }
            relaunch != null
        }
        // MainActivity 是 singleTask：系统把新 intent 交给正在运行的实例
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, relaunch)
        assertEquals(SelectAccountActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(SPUtils.getUserInfo())
        // The cookie store is left empty rather than null.
        assertTrue(SPUtils.getCookie()!!.isEmpty())
        assertNull(CookieManager.getInstance().getCookie(H5_URL))
    }
}
