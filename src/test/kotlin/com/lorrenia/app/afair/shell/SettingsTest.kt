/*
 * Exercises the about page, the settings page's cache size and clearing, the hotline call with and
 * without CALL_PHONE, and logout, for a user logged in by setUp. Calls and page openings are read
 * from the shadow application's started-activity queue. On the settings screen the hotline row is
 * the view with id mTvTerms. Logout ends with a relaunch intent, which the test delivers to the
 * running MainActivity through onNewIntent before checking the account picker and the mine tab.
 */
package com.lorrenia.app.afair.shell

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.CookieManager
import android.widget.RadioButton
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.account.SelectAccountActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.mine.SettingActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.SPUtils
import com.melvabex.mvvm_base.H5_URL
import com.yanzhenjie.permission.bridge.BridgeActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J39 about us, J40 settings (cache, hotline, logout). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestKit.setUp()
        TestKit.login("13800000001")
    }

    private fun mine(): MainActivity {
        val main = TestKit.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.mRbMine).performClick()
        // isShown needs the view and all its ancestors visible, so this waits until the mine tab
        // is really displayed.
        TestFair.idleUntil { main.findViewById<View>(R.id.mSetting)?.isShown == true }
        return main
    }

    private fun click(a: android.app.Activity, id: Int) = a.findViewById<View>(id).performClick()

    @Test
    fun aboutUsShowsVersionServiceNumberAndAgreements() {
        val main = mine()
        click(main, R.id.mAboutUs)
        val about = TestKit.next(main)
        // The about page shows the version and the service number.
        assertTrue(TestKit.texts(about).containsAll(listOf("当前版本：1.0.0", "400-800-1234")))
        for ((id, url) in listOf(R.id.mTvAgreement to H5Address.USER, R.id.mTvTerms to H5Address.PRIVACY)) {
            click(about, id)
            val web = shadowOf(app).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, web.component!!.className)
            assertEquals(url, web.getStringExtra(WebViewActivity.URL))
        }
    }

    @Test
    fun hotlineAsksForTheCallPermissionFirst() {
        // Denied before launch, so tapping the hotline must ask rather than dial.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        val setting = TestKit.launch(SettingActivity::class.java)
        click(setting, R.id.mTvTerms)
        // peek leaves the intent queued, so the next line can still take it.
        TestFair.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val prompt = shadowOf(app).nextStartedActivity
        assertEquals(BridgeActivity::class.java.name, prompt.component?.className)   // 未授权时先询问，不拨号
        // 允许后拨出
        val bridge = TestKit.launch(BridgeActivity::class.java, prompt)
        val req = shadowOf(bridge).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), req.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Only after the grant does the call go out.
        bridge.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val dial = TestKit.nextStarted()
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:400-800-1234", dial.dataString)
    }

    @Test
    fun settingsClearsCacheDialsHotlineAndLogsOutOnConfirmOnly() {
        // A 4096-byte file in cacheDir makes the reported size non-zero.
        File(app.cacheDir, "page.cache").writeBytes(ByteArray(4096))
        val main = mine()
        click(main, R.id.mSetting)
        val setting = TestKit.next(main)
        val cache = setting.findViewById<TextView>(R.id.mTvCache)
        assertNotEquals("0K", cache.text.toString())
        click(setting, R.id.mRlClearCache)
        // The label and the toast update at once, with no wait.
        assertEquals("0K", cache.text.toString())
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast())
        // Nothing here denies CALL_PHONE, so the tap dials with no prompt first.
        click(setting, R.id.mTvTerms)
        TestFair.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:400-800-1234", dial.dataString)
        // 退出登录：取消则不变
        click(setting, R.id.mBtnLogOut)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(TestKit.texts(dialog.window!!.decorView).contains("确认要退出登录吗"))
        dialog.findViewById<View>(R.id.mTvCancel).performClick()
        // Cancelling only closes the dialog: login state and the page are unchanged.
        assertFalse(dialog.isShowing)
        assertTrue(SPUtils.isLogin())
        assertFalse(setting.isFinishing)
        // 确认则清除会话，打开选择账号页，我的页显示未登录
        click(setting, R.id.mBtnLogOut)
        // Uses the dialog from the first click, so the second logout tap must show that same
        // Dialog instance again.
        dialog.findViewById<View>(R.id.mTvConfirm).performClick()
        // Waits for both the page finishing and a started activity, which is the relaunch intent.
        TestFair.idleUntil { setting.isFinishing && shadowOf(app).peekNextStartedActivity() != null }
        assertNull(SPUtils.getUserInfo())
        assertTrue(SPUtils.getCookie()!!.isEmpty())
        assertNull(CookieManager.getInstance().getCookie(H5_URL))
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(app).nextStartedActivity)
        assertEquals(SelectAccountActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // After the relaunch the mine tab stays selected and shows the logged-out name.
        assertTrue(main.findViewById<RadioButton>(R.id.mRbMine).isChecked)
        assertEquals("未登录", main.findViewById<TextView>(R.id.mTvUserName).text.toString())
    }
}
