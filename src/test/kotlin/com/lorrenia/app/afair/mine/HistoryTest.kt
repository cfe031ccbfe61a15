/*
 * Checks the browsing history screen, which lists visited booths and exhibits under day headers,
 * newest first. Visits are recorded for the logged-in account by opening detail pages or by
 * calling ApiService.getExhibits directly. TestFair.server.backdate shifts the visits already
 * recorded for that account back by a number of days, while visits made afterwards stay at today.
 * day builds the expected header text for a day offset from the device clock and locale. The
 * second test fills more than one page and checks that the later page starts a new header where
 * the day changes.
 */
package com.lorrenia.app.afair.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.androidkun.xtablayout.XTabLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.home.content.booth.BoothDetailsActivity
import com.lorrenia.app.afair.ui.home.content.exhibit.ExhibitActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.mine.history.HistoryActivity
import com.lorrenia.app.afair.ui.mine.history.HistoryBoothFragment
import com.lorrenia.app.afair.ui.mine.history.HistoryExhibitFragment
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** J38 browsing history, grouped by day. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestKit.setUp()

    private fun open(cls: Class<out android.app.Activity>, id: String) =
        TestKit.launch(cls, Intent(app, cls).putExtra("id", id)) { it.findViewById<TextView>(R.id.address).text.isNotEmpty() }

    // 日期头：月.日 + 星期，如 "03.15 周五"
    private fun day(daysAgo: Int): String {
        // Subtracts whole 24-hour spans from the current time. For example, daysAgo 3 moves back
        // 259,200,000 ms.
        val at = Calendar.getInstance().apply { timeInMillis -= daysAgo * 86_400_000L }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // string that starts with 日.
        return SimpleDateFormat("MM.dd", Locale.getDefault()).format(at.time) + " 周" + "日一二三四五六"[at.get(Calendar.DAY_OF_WEEK) - 1]
    }

    @Test
    fun historyGroupedByDayNewestFirstAndRowsOpen() {
        TestKit.login("13800000002", 2)
        open(BoothDetailsActivity::class.java, "bo2")
        // The bo2 visit, the only one so far, moves 3 days back. The bo1 and e1 visits that follow
        // stay at today.
        TestFair.server.backdate("13800000002", 3)
        open(BoothDetailsActivity::class.java, "bo1")
        open(ExhibitActivity::class.java, "e1")
        val main = TestKit.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.mRbMine).performClick()
        TestFair.idleUntil { main.findViewById<View>(R.id.mLookHistory) != null }
        main.findViewById<View>(R.id.mLookHistory).performClick()
        val history = TestKit.next(main)
        val pages = (history as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
        val booths = pages.first { it is HistoryBoothFragment }.requireView()
        TestFair.idleUntil { TestKit.texts(booths).contains("绿源茶业") }
        val shown = listOf(day(0), "浙农鲜果合作社", day(3), "绿源茶业")
        // filter keeps the screen's order, so today's header and bo1 must come before the
        // 3-days-ago header and bo2.
        assertEquals(shown, TestKit.texts(booths).filter { it in shown })
        TestKit.row(booths, "浙农鲜果合作社").performClick()
        assertEquals("bo1", shadowOf(history).nextStartedActivity.getStringExtra("id"))

        history.findViewById<XTabLayout>(R.id.titleIndicator).getTabAt(1)!!.select()
        val exhibits = pages.first { it is HistoryExhibitFragment }.requireView()
        TestFair.idleUntil { TestKit.texts(exhibits).contains("高山蜜桔") }
        // Only today's group appears, because e1 was visited after the backdate.
        assertEquals(listOf(day(0), "高山蜜桔"), TestKit.texts(exhibits).filter { it == day(0) || it == "高山蜜桔" })
        TestKit.row(exhibits, "高山蜜桔").performClick()
        val open = shadowOf(history).nextStartedActivity
        assertEquals(ExhibitActivity::class.java.name, open.component!!.className)
        assertEquals("e1", open.getStringExtra("id"))
    }

    @Test
    fun laterPageSpanningTwoDaysGetsAHeaderForEach() {
        TestKit.login("13800000002", 2)
        val seeded = TestFair.server.seed.getAsJsonArray("exhibits")
        // Adds 20 copies of the first exhibit with ids x0 to x19 and names 展品0 to 展品19, so each
        // one can be visited.
        repeat(20) { i -> seeded.add(seeded[0].asJsonObject.deepCopy().apply { addProperty("id", "x$i"); addProperty("name", "展品$i") }) }
        // The API is called directly to record visits without opening any pages.
        val api = RetrofitUtils.createServiceInstance(ApiService::class.java)
        // blockingFirst waits for each response, so the visit is recorded before the next backdate
        // shifts it.
        api.getExhibits("e1").blockingFirst()
        TestFair.server.backdate("13800000002", 3)
        api.getExhibits("e2").blockingFirst()
        // Both earlier visits move one more day back: e1 ends 4 days back (3 + 1) and e2 ends 1
        // day back.
        TestFair.server.backdate("13800000002", 1)
        repeat(20) { api.getExhibits("x$it").blockingFirst() }   // page 1: 20 today; page 2: e2 a day ago, e1 4 days ago
        val history = TestKit.launch(HistoryActivity::class.java)
        history.findViewById<XTabLayout>(R.id.titleIndicator).getTabAt(1)!!.select()
        val exhibits = (history as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.first { it is HistoryExhibitFragment }.requireView()
        val list = exhibits.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The list is scrolled to its end on every check, so further pages keep loading until e1
        // shows.
        TestFair.idleUntil { list.adapter?.let { list.scrollToPosition(it.itemCount - 1) }; "高山蜜桔" in TestKit.texts(exhibits) }
        // e2 and e1 both sit on page 2. The day(4) header must appear between them, so a page
        // spanning two days gets a header at the change.
        val shown = listOf("东魁杨梅", day(4), "高山蜜桔")
        assertEquals(shown, TestKit.texts(exhibits).filter { it in shown })
    }
}
