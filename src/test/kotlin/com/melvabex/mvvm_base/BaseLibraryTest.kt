package com.melvabex.mvvm_base

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.account.LoginActivity
import com.lorrenia.app.afair.ui.home.NewsActivity
import com.melvabex.mvvm_base.utils.UrlUtils
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The base library's rules as the app's screens use them. */
@RunWith(RobolectricTestRunner::class)
class BaseLibraryTest {
    @Before
    fun setUp() = TestKit.setUp()

    /** Paging footer: a failed next page shows "tap to retry", and the tap requests that page again. */
    @Test
    fun failedNextPageRetriesOnFooterTap() {
        val seeded = TestFair.server.seed.getAsJsonArray("news")
        // Twenty extra items with distinct ids make the list long enough to request a next page.
        repeat(20) { seeded.add(seeded[0].asJsonObject.deepCopy().apply { addProperty("id", "more$it") }) }
        val news = TestKit.launch(NewsActivity::class.java) { TestKit.texts(it).contains("农博会今日开幕") }
        val list = news.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Stopped before scrolling, so the next-page request fails.
        TestFair.server.stop()
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        TestFair.idleUntil { TestKit.texts(news).contains("加载失败，点击重试") }
        // back on the same port with the plain seed: page 2 is now empty
        TestFair.server.start(UrlUtils.getUrl().trimEnd('/').substringAfterLast(':').toInt())
        // The footer is the last adapter item.
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.performClick()
        TestFair.idleUntil { TestKit.texts(news).contains("没有更多数据了") }
    }

    /** Event: a result is handled once, so the code-sent countdown does not start again after a rotation. */
    @Test
    fun handledEventIsNotReplayedAfterRecreate() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = controller.get()
        login.findViewById<EditText>(R.id.mEtPhone).setText("13800000009")
        login.findViewById<TextView>(R.id.mBtnSendCode).performClick()
        // "s后" appears only while the countdown runs.
        TestFair.idleUntil { login.findViewById<TextView>(R.id.mBtnSendCode).text.contains("s后") }
        controller.recreate()
        // Lets anything replayed into the new activity run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(controller.get().findViewById<TextView>(R.id.mBtnSendCode).text.contains("s后"))
    }
}
