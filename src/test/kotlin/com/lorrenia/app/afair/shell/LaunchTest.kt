/*
 * Covers the splash screen's first-launch consent dialog, the remembered consent on the next
 * launch, and the main screen's tabs and double-back exit. setUp clears the app_config preferences
 * after TestKit.setUp, so each test starts as a fresh install. SPUtils.isFirstOpen and
 * saveFirstOpen read and write that flag. The splash helper advances the main looper by 200 ms on
 * each poll, so delayed work on the splash runs until the given condition holds.
 */
package com.lorrenia.app.afair.shell

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.SplashActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.SPUtils
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J1 first launch, J3 tabs and leaving the app. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestKit.setUp()
        // 新装的应用：首次打开标记尚未保存
        app.getSharedPreferences("app_config", 0).edit().clear().commit()
    }

    /**
     * Only a showing dialog counts: getLatestDialog can still return one already dismissed.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The launcher starts the splash; the app's time runs on until [done]. */
    private fun splash(done: (SplashActivity) -> Boolean) = TestKit.launch(SplashActivity::class.java) {
        // Advances the looper clock 200 ms before each check, so timers the splash schedules fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        done(it)
    }

    @Test
    fun firstLaunchLinksThenConfirmEntersHomeAndIsRemembered() {
        val splash = splash { dialog() != null }
        val d = dialog()!!
        assertTrue(TestKit.texts(d.window!!.decorView).contains("温馨提示"))
        // nextStartedActivity consumes each intent, so every link is checked against the intent
        // its own click started.
        for ((id, url) in listOf(R.id.mTvUserAgreement to H5Address.USER, R.id.mTvTerms to H5Address.PRIVACY)) {
            d.findViewById<View>(id).performClick()
            val web = shadowOf(app).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, web.component!!.className)
            assertEquals(url, web.getStringExtra(WebViewActivity.URL))
        }
        d.findViewById<View>(R.id.mTvConfirm).performClick()
        // Confirming stores the first-open flag, which the second launch below relies on.
        assertFalse(SPUtils.isFirstOpen())
        assertTrue(splash.isFinishing)
        // The cast fails the test if confirming started anything other than MainActivity.
        val main = TestKit.next(splash) as MainActivity
        assertTrue(main.findViewById<RadioButton>(R.id.mRbHome).isChecked)
        assertTrue(main.supportFragmentManager.findFragmentByTag("HomeFragment")!!.isVisible)
        // 下次启动直接进入首页，不再弹窗
        splash { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Still the first dialog: the second launch created no new one.
        assertSame(d, ShadowDialog.getLatestDialog())
    }

    @Test
    fun firstLaunchCancelClosesAndAsksAgainNextTime() {
        val splash = splash { dialog() != null }
        val first = dialog()!!
        first.findViewById<View>(R.id.mTvCancel).performClick()
        assertTrue(splash.isFinishing)
        // Cancelling starts nothing and leaves the first-open flag set.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(SPUtils.isFirstOpen())
        // `!==` insists on a new dialog instance, so the old dismissed dialog cannot satisfy the
        // wait.
        splash { dialog() != null && dialog() !== first }
    }

    @Test
    fun tabsKeepTheirFragmentsAndBackTwiceLeaves() {
        SPUtils.saveFirstOpen()
        val main = TestKit.launch(MainActivity::class.java)
        val fm = main.supportFragmentManager
        val tags = listOf("HomeFragment", "ForumFragment", "ServiceFragment", "MineFragment")
        val views = HashMap<String, View>()
        // Home comes last, so every tab, home included, is switched to after another tab was
        // shown.
        for ((id, tag) in listOf(R.id.mRbForum to "ForumFragment", R.id.mRbService to "ServiceFragment",
                R.id.mRbMine to "MineFragment", R.id.mRbHome to "HomeFragment")) {
            main.findViewById<RadioButton>(id).performClick()
            TestFair.idleUntil { fm.findFragmentByTag(tag)?.isVisible == true }
            // Exactly one of the four fragments is visible after each switch.
            assertEquals(listOf(tag), tags.filter { fm.findFragmentByTag(it)?.isVisible == true })
            // 切换只隐藏/显示：已打开的页面保留原来的视图
            tags.forEach { t -> fm.findFragmentByTag(t)?.let { assertSame(views.getOrPut(t) { it.requireView() }, it.requireView()) } }
        }
        // After the loop all four fragments stay added, none removed.
        assertTrue(tags.all { fm.findFragmentByTag(it)!!.isAdded })
        main.onBackPressed()
        assertEquals("再按一次，退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // A second back right after the toast finishes the activity.
        assertTrue(main.isFinishing)
    }
}
