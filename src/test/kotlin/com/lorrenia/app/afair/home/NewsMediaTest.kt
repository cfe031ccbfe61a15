/*
 * Covers the news centre list, the hall video player and the image viewer, each driven through
 * real activity starts under Robolectric with the TestFair server behind them. The news tests
 * reshape the seeded news array before launch to force paging, a 500 answer or an empty list.
 * toEnd scrolls a list to its last row. videoUrl walks a view tree for the first VideoView and
 * reads its URI from the Robolectric shadow. The video tests follow the player into a full-window
 * copy added to the content view and back out, and check that a player closed before preparation
 * is stopped.
 */
package com.lorrenia.app.afair.home

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.player.VideoPlayer
import com.lorrenia.app.afair.player.VideoPlayerActivity
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.home.NewsActivity
import com.lorrenia.app.afair.ui.home.content.booth.AllBoothActivity
import com.lorrenia.app.afair.ui.home.content.sub.SubActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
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
import org.robolectric.shadows.ShadowVideoView

/** J18 news, J19 video player, J20 image viewer. */
@RunWith(RobolectricTestRunner::class)
class NewsMediaTest {
    @Before
    fun setUp() = TestKit.setUp()

    /**
     * The paging tests rely on this scroll to request the next page. The !! throws if the list has
     * no adapter yet.
     */
    private fun toEnd(a: Activity): RecyclerView = a.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
        scrollToPosition(adapter!!.itemCount - 1)
    }

    @Test
    fun newsPagesToTheEndAndOpensAnArticle() {
        val news = TestFair.server.seed.getAsJsonArray("news")
        // This adds 20 copies of item 5 with ids x0 to x19 and falling publishTime values. With
        // the 6 seeded items the list holds 26, more than one page.
        repeat(20) { i -> news.add(news[5].asJsonObject.deepCopy().apply { addProperty("id", "x$i"); addProperty("publishTime", 1700000000 - i) }) }
        val home = TestKit.launch(MainActivity::class.java)
        home.findViewById<View>(R.id.mNews).performClick()
        val a = TestKit.next(home)
        TestFair.idleUntil { "农博会今日开幕" in TestKit.texts(a) }
        assertTrue("新闻中心" in TestKit.texts(a))
        TestKit.row(a, "农博会今日开幕").performClick()
        val article = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, article.component!!.className)
        // Here baseUrl ends with a slash, so the path is appended without one.
        assertEquals(TestFair.server.baseUrl + "nb/news/n1", article.getStringExtra("url"))
        assertEquals("农博会今日开幕", article.getStringExtra("title"))
        assertEquals("n1", article.getStringExtra("id"))
        // The default is true, so reading false shows that the extra was set to false.
        assertFalse(article.getBooleanExtra("isNeedToolbar", true))

        toEnd(a) // page 2 (6 more) is appended
        // Page 1 held 20 items and page 2 the other 6, giving 26 items plus one extra adapter row.
        TestFair.idleUntil { a.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 26 + 1 }
        toEnd(a) // page 3 is empty
        TestFair.idleUntil { "没有更多数据了" in TestKit.texts(a) }
    }

    @Test
    fun newsErrorShowsErrorViewAndRetryRecovers() {
        // remove returns the original array, which is kept so it can be put back before the retry.
        val news = TestFair.server.seed.remove("news")
        TestFair.server.seed.add("news", JsonPrimitive(0)) // the news call answers 500
        val a = TestKit.launch(NewsActivity::class.java) { "加载失败，点击重试" in TestKit.texts(it) }
        // The original array goes back under the same key, so the retry gets the real news.
        TestFair.server.seed.add("news", news)
        TestKit.tapErrorView(a)
        TestFair.idleUntil { "农博会今日开幕" in TestKit.texts(a) && "加载失败，点击重试" !in TestKit.texts(a) }
    }

    @Test
    fun noNewsShowsEmptyMessage() {
        TestFair.server.seed.add("news", JsonArray())
        // An empty array, unlike the primitive 0 that makes the call answer 500, is a successful
        // answer with no items.
        TestKit.launch(NewsActivity::class.java) { "暂无新闻记录" in TestKit.texts(it) }
    }

    /**
     * Searches depth-first and returns the URI of the first VideoView found. It returns null if v
     * is neither a VideoView nor a group, or if its tree has no VideoView.
     */
    private fun videoUrl(v: View): String? = if (v is VideoView) shadowOf(v).videoURIString
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { videoUrl(g.getChildAt(it)) } }

    @Test
    fun videoPlaysTheHallVideoAndGoesFullWindowAndBack() {
        // Opens hall h1 directly. The condition is met once its image count text appears.
        val hall = TestKit.launch(SubActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SubActivity::class.java)
            .putExtra("id", "h1").putExtra("name", "1号馆·精品农业馆")) { "共3张" in TestKit.texts(it) }
        hall.findViewById<View>(R.id.play).performClick()
        val a = TestKit.next(hall)
        val player = a.findViewById<VideoPlayer>(R.id.gsyVideoPlayer)
        assertEquals(TestFair.server.baseUrl + "video/hall1.mp4", videoUrl(player))

        // Going full window must add a second VideoPlayer to the content view and request
        // landscape. That copy has to carry the hall's title and the same video URL.
        player.fullscreenButton.performClick()
        TestFair.idleUntil { true }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
        val content = a.findViewById<ViewGroup>(android.R.id.content)
        // single fails if the content view holds no copy or more than one.
        val full = (0 until content.childCount).map { content.getChildAt(it) }.single { it is VideoPlayer }
        assertEquals("1号馆·精品农业馆", full.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(TestFair.server.baseUrl + "video/hall1.mp4", videoUrl(full))

        a.onBackPressed() // leaves the full window first
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        // Leaving full window must remove the copy from the content view.
        assertTrue((0 until content.childCount).none { content.getChildAt(it) is VideoPlayer })
        assertFalse(a.isFinishing)
        // The full window is already gone, so this second back finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun videoClosedBeforeItIsPreparedIsReleased() {
        // setup runs create, start and resume. Robolectric's VideoView never reports prepared by
        // itself, so the player is still loading when it is torn down.
        val c = Robolectric.buildActivity(VideoPlayerActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            VideoPlayerActivity::class.java).putExtra("videoUrl", TestFair.server.baseUrl + "video/hall1.mp4")).setup()
        val player = c.get().findViewById<VideoPlayer>(R.id.gsyVideoPlayer)
        // single requires exactly one VideoView among the player's direct children.
        val video = (0 until player.childCount).map { player.getChildAt(it) }.single { it is VideoView }
        c.pause().stop().destroy() // closed while still loading: onPrepared never came
        // STOP is the state the shadow records after stopPlayback, so teardown stopped this
        // player.
        assertEquals(ShadowVideoView.STOP, shadowOf(video as VideoView).currentVideoState)
    }

    @Test
    fun imageViewerStartsAtTheTappedImageAndSwipes() {
        val booths = TestKit.launch(AllBoothActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AllBoothActivity::class.java)
            .putExtra("id", "h1").putExtra("name", "1号馆·精品农业馆")) { "浙农鲜果合作社" in TestKit.texts(it) }
        // Child 1 is the second thumbnail of three. The viewer must therefore open at index 1, and
        // its 1-based counter reads 2/3.
        TestKit.row(booths, "浙农鲜果合作社").findViewById<ViewGroup>(R.id.imgList).getChildAt(1).performClick()
        val a = TestKit.next(booths)
        val pager = a.findViewById<ViewPager>(R.id.mPager)
        assertEquals(1, pager.currentItem)
        assertTrue("2/3" in TestKit.texts(a))
        assertTrue("图片" in TestKit.texts(a))
        pager.setCurrentItem(2, false) // swipe left
        // The counter is 1-based, so item 2 shows 3/3.
        TestFair.idleUntil { "3/3" in TestKit.texts(a) }
    }
}
