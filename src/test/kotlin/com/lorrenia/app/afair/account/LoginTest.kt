/*
 * Robolectric tests of logging in by phone number and SMS code against TestFair's server.
 * logInFromMine drives the whole path from the Mine tab through the identity page and the login
 * screen, then checks what the app stores and shows. inputChecks drives the login screen's
 * validation toasts, a wrong code and an unreachable server. Each test starts from TestKit.setUp,
 * so the server is up and the manifest's permissions are granted.
 */
package com.lorrenia.app.afair.account

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.account.LoginActivity
import com.lorrenia.app.afair.ui.account.SelectAccountActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.utils.SPUtils
import com.melvabex.mvvm_base.utils.UrlUtils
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
import org.robolectric.shadows.ShadowToast

/** J27: logging in by phone number and SMS code, from the Mine tab. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() = TestKit.setUp()

    @Test
    fun logInFromMine() {
        // The controller is kept so that an intent aimed back at MainActivity can be delivered to
        // this same instance with newIntent.
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = ctl.get()
        main.findViewById<TextView>(R.id.mRbMine).performClick()
        // Waits until the Mine card shows 未登录, the logged-out state, before tapping it.
        TestFair.idleUntil { main.findViewById<TextView>(R.id.mTvUserName)?.text == "未登录" }
        main.findViewById<View>(R.id.mUserInfoRl).performClick()
        // 未登录：MainActivity（singleTask）收到 "exit" 后打开身份选择页
        var next: Intent? = null
        TestFair.idleUntil {
            // Each started intent is taken once. One for MainActivity is delivered back as a new
            // intent, and the first one for any other activity is kept as the identity page to
            // open.
            shadowOf(main).nextStartedActivity?.let { if (it.component?.className == MainActivity::class.java.name) ctl.newIntent(it) else next = it }
            next != null
        }
        val select = TestKit.launch(SelectAccountActivity::class.java, next)
        select.findViewById<View>(R.id.mPersonal).performClick()
        // Choosing the personal identity starts the login screen, which is launched here as the
        // system would.
        val login = TestKit.next(select) as LoginActivity
        login.findViewById<EditText>(R.id.mEtPhone).setText("13800000000")
        val send = login.findViewById<TextView>(R.id.mBtnSendCode)
        send.performClick()
        // Waits for the countdown text; while it runs the button must not be clickable.
        TestFair.idleUntil { send.text.endsWith("s后重新获取") }
        assertFalse(send.isClickable)
        // The code is the one TestFair last issued for this number.
        login.findViewById<EditText>(R.id.mEtCode).setText(TestFair.lastCode("13800000000"))
        login.findViewById<CheckBox>(R.id.mCheckBox).isChecked = true
        login.findViewById<TextView>(R.id.mTvConfirm).performClick()
        // A successful login finishes both the login screen and the identity page, and the Mine
        // card shows the new user's name.
        TestFair.idleUntil { login.isFinishing && select.isFinishing && main.findViewById<TextView>(R.id.mTvUserName).text == "用户0000" }
        // The drawable is checked by the resource it was created from: type 0 must show the
        // personal tag.
        assertEquals(R.mipmap.tag_personal, shadowOf(main.findViewById<ImageView>(R.id.mTvIdentity).drawable).createdFromResId)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mCollect).visibility)
        assertEquals(listOf("13800000000", 0), SPUtils.getUserInfo()!!.let { listOf(it.phoneNumber, it.type) })
        // The session cookie from the server must be stored so that later requests are logged in.
        assertTrue(SPUtils.getCookie()!!.any { it.startsWith("SESSION=") })
        assertTrue(SPUtils.isLogin())
    }

    @Test
    fun inputChecks() {
        // userType 0 opens the personal login directly, skipping the Mine tab and the identity
        // page.
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("userType", 0)
        val login = TestKit.launch(LoginActivity::class.java, intent)
        val phone = login.findViewById<EditText>(R.id.mEtPhone)
        val code = login.findViewById<EditText>(R.id.mEtCode)
        // Taps a view, lets pending work run and returns the latest toast text. The toasts are not
        // reset, so a tap that shows nothing returns the previous text.
        fun tap(id: Int): String? {
            login.findViewById<TextView>(id).performClick()
            TestFair.idleUntil { true }
            return ShadowToast.getTextOfLatestToast()
        }
        // The empty phone number is checked first, by both confirm and send-code.
        assertEquals("请输入您的手机号", tap(R.id.mTvConfirm))
        assertEquals("请输入您的手机号", tap(R.id.mBtnSendCode))
        // Seven digits fail the phone-number check, and no code is issued for them.
        phone.setText("1380000")
        assertEquals("请输入正确的手机号码", tap(R.id.mTvConfirm))
        assertEquals("请输入正确的手机号码", tap(R.id.mBtnSendCode))
        assertEquals(null, TestFair.lastCode("1380000"))
        phone.setText("13800000000")
        assertEquals("请输入短信验证码", tap(R.id.mTvConfirm))
        code.setText("000000")
        // With the phone number and code filled in, the unticked agreement box is the last local
        // check.
        assertEquals("请先勾选阅读同意《用户协议》与《隐私条款》", tap(R.id.mTvConfirm))
        login.findViewById<CheckBox>(R.id.mCheckBox).isChecked = true
        login.findViewById<TextView>(R.id.mTvConfirm).performClick()
        // No code was requested for this number, so the server refuses 000000, and the screen
        // stays open with the user logged out.
        TestFair.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        assertFalse(login.isFinishing)
        assertFalse(SPUtils.isLogin())
        // 服务器连不上：发码与登录都有提示
        UrlUtils.saveUrl("http://127.0.0.1:1/")
        for (id in listOf(R.id.mBtnSendCode, R.id.mTvConfirm)) {
            // Cleared so that the wait below only matches a toast from this tap.
            ShadowToast.reset()
            login.findViewById<TextView>(id).performClick()
            TestFair.idleUntil { ShadowToast.getTextOfLatestToast() == "服务器异常" }
        }
        assertFalse(SPUtils.isLogin())
    }
}
