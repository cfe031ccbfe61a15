/*
 * Covers the all-halls list, a single hall's page, and the all-booths list of a hall, including
 * the empty and error states. These states come from editing TestFair.server.seed before or
 * between loads. count() reads a list's adapter size, and sub() opens a hall page with its id and
 * name extras. Retry tests restore the seed before tapping the error view, because the retry
 * fetches again.
 */
package com.lorrenia.app.afair.home

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.home.content.booth.AllBoothActivity
import com.lorrenia.app.afair.ui.home.content.hall.HallActivity
import com.lorrenia.app.afair.ui.home.content.sub.SubActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J9 all exhibition halls, J10 an exhibition hall's page, J11 all booths of a hall. */
@RunWith(RobolectricTestRunner::class)
class HallTest {
    @Before
    fun setUp() = TestKit.setUp()

    /**
     * Returns 0 while the list has no adapter yet.
     */
    private fun count(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    /**
     * Puts the "id" and "name" extras into the intent.
     */
    private fun sub(id: String, name: String) = TestKit.launch(SubActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SubActivity::class.java).putExtra("id", id).putExtra("name", name))

    @Test
    fun allHallsListsThePagedGridAndOpensAHall() {
        // Waits for the hall list on home, so the "more" entry leads to a loaded screen.
        val home = TestKit.launch(MainActivity::class.java) { it.findViewById<RecyclerView>(R.id.mRvPavilion).adapter != null }
        home.findViewById<View>(R.id.morePavilion).performClick()
        val a = TestKit.next(home)
        // page 1 holds all three halls; page 2 comes back empty and ends the paging
        TestFair.idleUntil { "没有更多数据了" in TestKit.texts(a) }
        val texts = TestKit.texts(a)
        listOf("农博会展馆", "1号馆·精品农业馆", "共4个展台", "2号馆·茶叶馆", "3号馆·国际馆").forEach { assertTrue(it, it in texts) }
        TestKit.row(a, "2号馆·茶叶馆").performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(SubActivity::class.java.name, intent.component!!.className)
        assertEquals("h2", intent.getStringExtra("id"))
    }

    @Test
    fun noHallsShowsEmptyMessage() {
        // An empty halls array gives the empty message and no items at all, not even a footer.
        TestFair.server.seed.add("exhibitionHalls", JsonArray())
        val a = TestKit.launch(HallActivity::class.java) { "暂无展馆记录" in TestKit.texts(it) }
        assertEquals(0, count(a, R.id.mRecyclerView))
    }

    @Test
    fun allHallsFailedLoadShowsErrorAndRetryShowsHalls() {
        // The original array is kept so it can be put back later.
        val halls = TestFair.server.seed.remove("exhibitionHalls")
        TestFair.server.seed.add("exhibitionHalls", JsonPrimitive(0)) // the halls list answers 500
        val a = TestKit.launch(HallActivity::class.java) { "加载失败，点击重试" in TestKit.texts(it) }
        // Restored before the retry tap, because the retry reads the seed again.
        TestFair.server.seed.add("exhibitionHalls", halls)
        TestKit.tapErrorView(a)
        TestFair.idleUntil { "1号馆·精品农业馆" in TestKit.texts(a) }
    }

    @Test
    fun hallPageShowsItsInfoBrandsBoothsVideoAndShare() {
        val a = sub("h1", "1号馆·精品农业馆")
        TestFair.idleUntil { count(a, R.id.mRvExhibitionBooth) > 0 }
        val texts = TestKit.texts(a)
        listOf("汇集全省精品农产品与名优特产。", "精品农业品牌馆", "共3张", "浙江名品馆", "共2个展台", "丽水山耕馆", "浙农鲜果合作社")
            .forEach { assertTrue(it, it in texts) }
        // Hall h1 is expected to hold 2 brand halls and 4 booths.
        assertEquals(2, count(a, R.id.mRvBrand))
        assertEquals(4, count(a, R.id.mRvExhibitionBooth))

        a.findViewById<View>(R.id.play).performClick()
        val video = shadowOf(a).nextStartedActivity
        assertEquals(TestFair.server.baseUrl + "video/hall1.mp4", video.getStringExtra("videoUrl"))
        assertEquals("1号馆·精品农业馆", video.getStringExtra("title"))

        a.findViewById<View>(R.id.mImgRight).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.mTvLink).performClick()
        val clip = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The shared link is the base URL plus the hall path and id h1.
        assertEquals(TestFair.server.baseUrl + "nb/exhibit/halls/h1", clip.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun hallPageErrorRetriesAndEmptyBoothsSayNone() {
        val halls = TestFair.server.seed.remove("exhibitionHalls")
        TestFair.server.seed.add("exhibitionHalls", JsonPrimitive(0)) // the hall call answers 500
        val a = sub("h3", "3号馆·国际馆")
        TestFair.idleUntil { "加载失败，点击重试" in TestKit.texts(a) }
        TestFair.server.seed.add("exhibitionHalls", halls)
        // Drops the booths of brand hall b4 before the retry, so hall h3's only brand hall comes
        // back empty.
        TestFair.server.seed.getAsJsonArray("booths").removeAll { it.asJsonObject["brandHallId"].asString == "b4" }
        TestKit.tapErrorView(a)
        // hall 3 has one brand hall, now without booths
        TestFair.idleUntil { "暂无展台数据" in TestKit.texts(a) }
        assertTrue("东南亚风情馆" in TestKit.texts(a))
    }

    @Test
    fun allBoothsOfAHallPagesAndFiltersByKeyword() {
        val hall = sub("h1", "1号馆·精品农业馆")
        TestFair.idleUntil { count(hall, R.id.mRvExhibitionBooth) > 0 }
        hall.findViewById<View>(R.id.exhibitionBooth).performClick()
        val a = TestKit.next(hall)
        val list = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestFair.idleUntil { list.adapter != null }
        val texts = TestKit.texts(a)
        listOf("1号馆·精品农业馆", "浙农鲜果合作社", "1203人浏览", "有机", "水果", "1号馆·精品农业馆·浙江名品馆｜展台号：A101")
            .forEach { assertTrue(it, it in texts) }
        // Scrolling to the last position lays out the footer, and that makes the list ask for page
        // 2.
        list.scrollToPosition(list.adapter!!.itemCount - 1) // to the end: the footer asks for page 2
        TestFair.idleUntil { "没有更多数据了" in TestKit.texts(a) }
        // Page 2 adds no booths, so the list holds the 4 booths plus 1 footer: 5 items.
        assertEquals(4 + 1, count(a, R.id.mRecyclerView)) // 4 booths + the footer

        val search = a.findViewById<EditText>(R.id.mEtSearch)
        search.setText("茶")
        // Triggers the keyboard's search action. The keyword keeps the tea booth and removes the
        // fruit one.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestFair.idleUntil { TestKit.texts(a).let { "浙农鲜果合作社" !in it && "绿源茶业" in it } }
        TestKit.row(a, "绿源茶业").performClick()
        assertEquals("bo2", shadowOf(a).nextStartedActivity.getStringExtra("id"))

        search.setText("榴莲")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A keyword that matches no booth shows the empty text.
        TestFair.idleUntil { "暂无展台" in TestKit.texts(a) }
    }
}
