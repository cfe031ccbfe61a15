/*
 * Covers the forum tab of MainActivity, its search box, and the live studio screen, using seeded
 * fair data. forum() opens the main screen, switches to the forum tab and waits for both lists.
 * The list test finds rows by title through TestKit.row and checks each row's state label. It then
 * checks what a tap does: open a WebViewActivity, or only show a toast. The studio test checks the
 * shown programmes and that sharing copies the studio link to the clipboard.
 */
package com.lorrenia.app.afair.forum

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.ui.live.LiveActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.server.TestFair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J22 forum lists, J23 forum search, J24 live studio page. */
@RunWith(RobolectricTestRunner::class)
class ForumTest {
    @Before fun setUp() = TestKit.setUp()

    /**
     * Waits for one summit title and one live title, so both lists have loaded before anything is
     * checked.
     */
    private fun forum(): MainActivity {
        val main = TestKit.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.mRbForum).performClick()
        TestFair.idleUntil { TestKit.texts(main).containsAll(listOf("乡村振兴高峰论坛", "鲜果直播间")) }
        return main
    }

    @Test fun forum_listsSummitsAndLives_withState_itemOpensItsPageOrToasts() {
        val main = forum()
        val shown = TestKit.texts(main)
        assertTrue(shown.containsAll(listOf("高峰论坛", "展馆直播", "数字农业论坛", "龙井茶艺", "组委会")))
        // the state label of each item comes from its data
        assertEquals("敬请期待", TestKit.row(main, "山耕好物").findViewById<TextView>(R.id.state).text)
        assertEquals("直播中", TestKit.row(main, "鲜果直播间").findViewById<TextView>(R.id.state).text)
        assertEquals("直播结束", TestKit.row(main, "蜜桔开园").findViewById<TextView>(R.id.state).text)
        assertEquals("观看回放", TestKit.row(main, "龙井茶艺").findViewById<TextView>(R.id.state).text)
        // a live site link while live opens its page
        TestKit.row(main, "鲜果直播间").performClick()
        val page = TestKit.next(main)
        // For studio s1 the page URL is the fake server's base URL plus the studio path, with a
        // site query added.
        assertEquals("${TestFair.server.baseUrl}nb/live/s1?site=lorrenia.com", page.intent.getStringExtra(WebViewActivity.URL))
        assertTrue("展馆直播" in TestKit.texts(page))
        // site links upcoming or ended only toast; a link off the site opens whatever its state
        TestKit.row(main, "山耕好物").performClick()
        assertEquals("直播尚未开始,敬请期待...", ShadowToast.getTextOfLatestToast())
        TestKit.row(main, "蜜桔开园").performClick()
        assertEquals("直播已结束...", ShadowToast.getTextOfLatestToast())
        TestKit.row(main, "数字农业论坛").performClick()
        assertEquals("直播尚未开始,敬请期待...", ShadowToast.getTextOfLatestToast())
        TestKit.row(main, "龙井茶艺").performClick()
        // This row shows the replay label but still opens. Its URL carries no site query.
        assertEquals("${TestFair.server.baseUrl}nb/live/s3", shadowOf(main).nextStartedActivity.getStringExtra(WebViewActivity.URL))
    }

    @Test fun forumSearch_showsComingSoon() {
        val main = forum()
        main.findViewById<View>(R.id.mEtSearch).performClick()
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast())
    }

    @Test fun liveStudio_showsNameBriefPrograms_sharesItsLink() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveActivity::class.java)
            .putExtra("id", "s1").putExtra("name", "鲜果直播间")
        // Waits until the programme list has an adapter, which means the studio's data has been
        // bound.
        val a = TestKit.launch(LiveActivity::class.java, intent) { it.findViewById<RecyclerView>(R.id.mRecyclerView).adapter != null }
        val shown = TestKit.texts(a)
        assertTrue(shown.toString(), shown.containsAll(listOf("鲜果直播间", "产地直播采摘。", "蜜桔采摘", "王经理", "800人观看", "杨梅品鉴", "敬请期待")))
        assertEquals("鲜果直播间", a.findViewById<TextView>(R.id.mTitle).text)
        a.findViewById<View>(R.id.mImgRight).performClick()
        // The share sheet is the latest dialog. Its link item copies H5Address.LIVE_SHARE followed
        // by the studio id, here "s1".
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mTvLink).performClick()
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(H5Address.LIVE_SHARE + "s1", clip.getItemAt(0).text)
    }
}
