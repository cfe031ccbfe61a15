/*
 * Covers the brand hall page, booth details and exhibit details against the fake server's seed.
 * open() starts a screen with the id and name extras these screens read. tab() taps a tab by
 * position and waits for a text that only that tab shows. Each test waits for a known seeded text
 * before it checks, because every page loads asynchronously. Some tests edit the seed before a
 * page opens, so the page fetches the changed data.
 */
package com.lorrenia.app.afair.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.home.content.booth.BoothDetailsActivity
import com.lorrenia.app.afair.ui.home.content.brand.BrandActivity
import com.lorrenia.app.afair.ui.home.content.exhibit.ExhibitActivity
import com.lorrenia.app.afair.ui.home.content.sub.SubActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J12 brand hall page, J13 booth details, J16 exhibit details. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp") // a tall screen, so every row of the short lists is laid out
class BrandBoothTest {
    @Before
    fun setUp() = TestKit.setUp()

    /**
     * Puts the "id" and "name" extras into the intent.
     */
    private fun <T : Activity> open(cls: Class<T>, id: String, name: String) = TestKit.launch(cls,
        Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id).putExtra("name", name))

    /** Taps tab [k] of the screen's tab row and waits for [shown]. */
    private fun tab(a: Activity, k: Int, shown: String) {
        // k is a zero-based child index of the tab row. Tab 0 is the one shown when the page
        // opens.
        a.findViewById<ViewGroup>(R.id.titleIndicator).getChildAt(k).performClick()
        TestFair.idleUntil { shown in TestKit.texts(a) }
    }

    @Test
    fun brandHallShowsIntroBoothsAndLives() {
        val hall = open(SubActivity::class.java, "h1", "1号馆·精品农业馆")
        TestFair.idleUntil { "浙江名品馆" in TestKit.texts(hall) }
        // The brand page is reached through the hall's row instead of open(), so the row's own
        // intent is what starts it.
        TestKit.row(hall, "浙江名品馆").performClick()
        val a = TestKit.next(hall)
        // The booths tab is shown first, so its rows can be awaited before any tab is tapped.
        TestFair.idleUntil { "绿源茶业" in TestKit.texts(a) } // booths tab, first shown
        listOf("浙江名品馆", "浙江名优农产品集中展示。", "共2张", "浙农鲜果合作社").forEach { assertTrue(it, it in TestKit.texts(a)) }
        tab(a, 1, "鲜果直播间")
        listOf("直播中", "蜜桔开园", "直播结束", "1520人观看").forEach { assertTrue(it, it in TestKit.texts(a)) }
        TestKit.row(a, "鲜果直播间").performClick()
        val live = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, live.component!!.className)
        assertEquals("展馆直播", live.getStringExtra("title"))
        // The studio URL is built from the fake server's base URL, with a site query added.
        assertEquals(TestFair.server.baseUrl + "nb/live/s1?site=lorrenia.com", live.getStringExtra("url"))
    }

    @Test
    fun liveNotStartedOrEndedOnlySaysSo() {
        // Sets state 0 on the first seeded studio before the page loads. That studio then shows
        // and behaves as not started.
        TestFair.server.seed.getAsJsonArray("studios")[0].asJsonObject.addProperty("state", 0)
        val a = open(BrandActivity::class.java, "b1", "浙江名品馆")
        tab(a, 1, "敬请期待")
        TestKit.row(a, "鲜果直播间").performClick()
        assertEquals("直播尚未开始,敬请期待...", ShadowToast.getTextOfLatestToast())
        TestKit.row(a, "蜜桔开园").performClick()
        assertEquals("直播已结束...", ShadowToast.getTextOfLatestToast())
        // Neither tap started an activity: each one only toasted.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun boothDetailsShowHeaderAndFourTabs() {
        // Waits until home has bound its booth list, so the row can be found.
        val home = TestKit.launch(MainActivity::class.java) { it.findViewById<RecyclerView>(R.id.mRvExhibitionBooth).adapter != null }
        TestKit.row(home, "浙农鲜果合作社").performClick()
        val a = TestKit.next(home)
        TestFair.idleUntil { "展台号：A101" in TestKit.texts(a) }
        a.findViewById<View>(R.id.Packup).performClick() // opens the contact panel
        listOf("浙农鲜果合作社", "联系方式：0571-88880001", "公司地址：浙江省杭州市西湖区文三路1号", "电子邮箱：fruit@example.com",
            "专注高山水果种植二十年。", "蜜桔、杨梅、猕猴桃批发与定制礼盒。").forEach { assertTrue(it, it in TestKit.texts(a)) }
        a.findViewById<View>(R.id.img).performClick()
        // The brief image opens the viewer with a one-item URL list.
        assertEquals(listOf(TestFair.server.baseUrl + "img/booth1-brief.png"),
            shadowOf(a).nextStartedActivity.getStringArrayListExtra("imageUrls"))
        a.findViewById<View>(R.id.play).performClick()
        assertEquals(TestFair.server.baseUrl + "video/booth1.mp4", shadowOf(a).nextStartedActivity.getStringExtra("videoUrl"))

        tab(a, 1, "获得绿色食品认证")
        assertTrue("获得有机产品认证" in TestKit.texts(a))
        tab(a, 2, "高山蜜桔")
        assertTrue("东魁杨梅" in TestKit.texts(a))
        tab(a, 3, "鲜果直播间")
        assertTrue("蜜桔开园" in TestKit.texts(a))
    }

    @Test
    fun boothDetailsKeepTheirIntroductionWhenRecreated() {
        val c = Robolectric.buildActivity(BoothDetailsActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            BoothDetailsActivity::class.java).putExtra("id", "bo1").putExtra("name", "浙农鲜果合作社")).setup()
        TestFair.idleUntil { "专注高山水果种植二十年。" in TestKit.texts(c.get()) }
        c.recreate() // a rotation: the fragment manager makes the pages anew
        // The rebuilt page loads its data again, so the text is awaited a second time.
        TestFair.idleUntil { "专注高山水果种植二十年。" in TestKit.texts(c.get()) }
    }

    @Test
    fun boothWithNothingInItsTabsSaysSo() {
        // Booth bo4 is seeded with nothing under its three tabs, so each tab shows its own empty
        // text.
        val a = open(BoothDetailsActivity::class.java, "bo4", "高山蔬菜基地")
        TestFair.idleUntil { "展台号：A202" in TestKit.texts(a) }
        tab(a, 1, "暂无资质")
        tab(a, 2, "暂无展品")
        tab(a, 3, "暂无直播")
    }

    @Test
    fun exhibitShowsPriceAreaDetailAndOpensItsBooth() {
        val booth = open(BoothDetailsActivity::class.java, "bo1", "浙农鲜果合作社")
        TestFair.idleUntil { "展台号：A101" in TestKit.texts(booth) }
        tab(booth, 2, "高山蜜桔")
        TestKit.row(booth, "高山蜜桔").performClick()
        val a = TestKit.next(booth)
        // The price is shown with two decimals.
        TestFair.idleUntil { "58.00" in TestKit.texts(a) }
        listOf("浙江台州", "皮薄汁多，甜度高。", "浙农鲜果合作社", "展台号：A101").forEach { assertTrue(it, it in TestKit.texts(a)) }
        a.findViewById<View>(R.id.mBooth).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(BoothDetailsActivity::class.java.name, next.component!!.className)
        // The booth link hands back the exhibit's booth id.
        assertEquals("bo1", next.getStringExtra("id"))

        val noPrice = open(ExhibitActivity::class.java, "e2", "东魁杨梅")
        // Exhibit e2 has no price, so it shows the negotiable-price text instead.
        TestFair.idleUntil { "价格面议" in TestKit.texts(noPrice) }
    }
}
