/*
 * Drives the home screen of MainActivity under Robolectric against the seeded TestFair server, and
 * checks what its dashboard lists, banner pager, introduction and calendar entries and WeChat
 * button show or start. Each test begins with TestKit.setUp. Several tests edit
 * TestFair.server.seed, either before launch or before a pull-to-refresh, so each seed change has
 * to come before the request that reads it. tapBanner reaches a banner's page through a private
 * ViewPager layout field. The test that swaps the Rx computation scheduler puts it back in a
 * finally block.
 */
package com.lorrenia.app.afair.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonPrimitive
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.main.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowToast

/** J5 home dashboard, J6 banner taps, J7 introduction / calendar, J8 WeChat mini-program. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = TestKit.setUp()

    /**
     * The condition checks the news list because its adapter stays null when loading stops at the
     * banner call, as the server-error test shows. A set adapter therefore marks a load that got
     * past that call.
     */
    private fun home(): Activity = TestKit.launch(MainActivity::class.java) { it.findViewById<RecyclerView>(R.id.mRvNews).adapter != null }

    /**
     * The !! throws if the list has no adapter yet, so a list that never loaded fails here instead
     * of counting as zero.
     */
    private fun count(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter!!.itemCount

    @Test
    fun dashboardFillsFourSectionsAndPullReloads() {
        val a = home()
        assertEquals(4, count(a, R.id.mRvPavilion)) // 3 halls + "more"
        assertEquals(4, count(a, R.id.mRvExhibitionBooth)) // top booths
        assertEquals(5, count(a, R.id.mRvNews))
        val texts = TestKit.texts(a)
        listOf("1号馆·精品农业馆", "共4个展台", "1号馆·精品农业馆·浙江名品馆｜展台号：A101", "专注高山水果种植二十年。", "农博会今日开幕", "组委会")
            .forEach { assertTrue(it, it in texts) }
        assertFalse(a.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing)

        // A seed change made after launch can only appear through a new request. The changed
        // headline in the first news item therefore shows that the pull went back to the server.
        TestFair.server.seed.getAsJsonArray("news")[0].asJsonObject.addProperty("name", "农博会圆满闭幕")
        TestKit.pull(a.findViewById(R.id.mRefreshLayout))
        // Both parts are needed. The text shows that the reload reached the list, and the spinner
        // check shows that the refresh finished.
        TestFair.idleUntil { "农博会圆满闭幕" in TestKit.texts(a) && !a.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing }
    }

    @Test
    fun bannerTurnsOnePageEveryTwelveSecondsAfterAReload() {
        val clock = TestScheduler() // the banner's timer runs on the computation scheduler
        // The handler has to be set before home(), so that the banner's timer is created on this
        // scheduler. From then on its time moves only through advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val a = home()
            TestKit.pull(a.findViewById(R.id.mRefreshLayout)) // the banners are set a second time
            TestFair.idleUntil { !a.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing }
            val pager = a.findViewById<ViewPager>(R.id.viewpager)
            // The current item is read after the reload, so the check counts only page turns made
            // from here on.
            val at = pager.currentItem
            // Twelve seconds is one turn. If both banner loads left a timer running, the pager
            // would move two pages and the at + 1 check would fail.
            clock.advanceTimeBy(12, TimeUnit.SECONDS)
            // The condition is always true, so this call only lets pending work run before the
            // check.
            TestFair.idleUntil { true }
            assertEquals(at + 1, pager.currentItem)
        } finally {
            // A null handler restores RxJava's default computation scheduler, so the TestScheduler
            // does not carry over into later tests.
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun recreatedViewShowsTheLoadedSectionsAgain() {
        val a = home() as FragmentActivity
        val home = a.supportFragmentManager.findFragmentByTag("HomeFragment")!!
        // commitNow runs each transaction at once. Detaching and then attaching tears down the
        // fragment's view and rebuilds it while the same fragment instance stays, so the lists
        // must refill without a fresh launch.
        a.supportFragmentManager.beginTransaction().detach(home).commitNow()
        a.supportFragmentManager.beginTransaction().attach(home).commitNow()
        TestFair.idleUntil { true }
        assertEquals(4, a.findViewById<RecyclerView>(R.id.mRvPavilion).adapter?.itemCount)
        assertEquals(4, a.findViewById<RecyclerView>(R.id.mRvExhibitionBooth).adapter?.itemCount)
        assertEquals(5, a.findViewById<RecyclerView>(R.id.mRvNews).adapter?.itemCount)
        assertEquals(6, a.findViewById<ViewGroup>(R.id.points).childCount) // a dot for each banner
    }

    @Test
    fun serverErrorShowsErrorViewAndRetryReloads() {
        TestFair.server.seed.add("banners", JsonPrimitive(0)) // the banner call answers 500
        val a = TestKit.launch(MainActivity::class.java) { "加载失败，点击重试" in TestKit.texts(it) }
        assertNull(a.findViewById<RecyclerView>(R.id.mRvNews).adapter) // the chain stopped at the banner
        // The error view must still be showing at this point. Resetting the seed lets the retry's
        // requests succeed.
        TestFair.server.reset()
        TestKit.tapErrorView(a)
        // Both conditions must hold: the news text has arrived and the error text is gone.
        TestFair.idleUntil { "农博会今日开幕" in TestKit.texts(a) && "加载失败，点击重试" !in TestKit.texts(a) }
    }

    /** Shows banner [k] of the endless pager and taps its image; returns what the app started. */
    private fun tapBanner(a: Activity, k: Int): Intent {
        val pager = a.findViewById<ViewPager>(R.id.viewpager)
        // Passing false for smoothScroll jumps straight to page k without animation.
        pager.setCurrentItem(k, false)
        TestFair.idleUntil { true }
        // ViewPager keeps several pages as children in no fixed order. The page for k is found
        // through the private position field of its layout params, read by reflection.
        val position = ViewPager.LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { position.getInt(it.layoutParams) == k }
        page.findViewById<View>(R.id.image).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so each tap is judged by
        // its own start.
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun bannerOpensWhatItsLinkTypeSays() {
        val a = home()
        // The trailing slash is trimmed so the URLs built below have single slashes. Elsewhere
        // baseUrl is joined with no slash, as in baseUrl + "nb/news/n1".
        val base = TestFair.server.baseUrl.trimEnd('/')
        // The list index k is also the banner page tapped, so the first four banners must lead to
        // these screens and ids in this order.
        listOf("SubActivity" to "h1", "BrandActivity" to "b1", "BoothDetailsActivity" to "bo1", "ExhibitActivity" to "e1")
            .forEachIndexed { k, (cls, id) ->
                val intent = tapBanner(a, k)
                // shortClassName can be relative to the package, so only the part after the last
                // dot is compared.
                assertEquals(cls, intent.component!!.shortClassName.substringAfterLast('.'))
                assertEquals(id, intent.getStringExtra("id"))
            }
        val web = tapBanner(a, 4)
        assertEquals("$base/nb/pages?pos=introduce", web.getStringExtra("url"))
        assertEquals("活动", web.getStringExtra("title"))
        val photos = tapBanner(a, 5) // no link: the image viewer over all six banners, at this one
        assertEquals((1..6).map { "$base/img/banner$it.png" }, photos.getStringArrayListExtra("imageUrls"))
        // current is the tapped index, 5, which is the sixth of the six image URLs.
        assertEquals(5, photos.getIntExtra("current", -1))
    }

    @Test
    fun introductionAndCalendarOpenTheirPages() {
        val a = home()
        // Each triple pairs a clickable view with the H5Address URL and the title that the opened
        // page must carry.
        for ((id, url, title) in listOf(Triple(R.id.mIntroduce, H5Address.INTRODUCE, "展会介绍"), Triple(R.id.mCalendar, H5Address.CALENDAR, "日程表"))) {
            a.findViewById<View>(id).performClick()
            val page = TestKit.next(a)
            assertEquals(url, page.intent.getStringExtra("url"))
            // The title is checked among the opened page's visible texts, not only as an extra.
            assertTrue(title in TestKit.texts(page))
        }
    }

    @Test
    fun weChatHandsTheMiniProgramIdToTheSdk() {
        val a = home()
        // what the SDK asks WeChat's provider (no WeChat app here): appId, userName, path, type, ...
        var asked: List<String>? = null
        // The fake cursor is registered for the URI that the SDK queries. Its setQuery records the
        // selection arguments, and that record is the only way the test sees what would go to
        // WeChat.
        shadowOf(a.contentResolver).setCursor(Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"),
            object : BaseCursor() {
                override fun setQuery(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) {
                    asked = args?.toList()
                }
                override fun close() {}
            })
        a.findViewById<View>(R.id.mWeChat).performClick()
        // No toast means the "not open yet" message was not shown.
        assertNull(ShadowToast.getTextOfLatestToast())
        // In the argument order listed above, index 1 is userName and index 3 is type. If the SDK
        // never queried, asked stays null and the !! throws.
        assertEquals(listOf("gh_afair0000001", "0"), listOf(asked!![1], asked!![3]))
    }

    @Test
    fun weChatWithoutIdSaysNotOpenYet() {
        // The wxapp entry is removed before launch, so the home screen never receives a
        // mini-program id.
        TestFair.server.seed.remove("wxapp")
        val a = home()
        a.findViewById<View>(R.id.mWeChat).performClick()
        assertEquals("当前功能尚未开放,敬请期待...", ShadowToast.getTextOfLatestToast())
    }
}
