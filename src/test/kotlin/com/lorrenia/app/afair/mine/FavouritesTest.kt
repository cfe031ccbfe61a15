/*
 * Tests the collect toggle on booth and exhibit pages, and the favourites list that reads the same
 * server state. After each server round trip the label flips between 意向 and 有意向, with a toast each
 * way, and a freshly launched AttentionActivity shows or drops the booth to match. When nobody is
 * logged in, the tap sends an exit intent toward MainActivity. The test passes that intent to the
 * running instance itself, to see that it opens the account picker. The list test reaches
 * AttentionActivity from the Mine tab and checks both of its fragments.
 */
package com.lorrenia.app.afair.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.androidkun.xtablayout.XTabLayout
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.account.SelectAccountActivity
import com.lorrenia.app.afair.ui.home.content.booth.BoothDetailsActivity
import com.lorrenia.app.afair.ui.home.content.exhibit.ExhibitActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.mine.collect.AttentionActivity
import com.lorrenia.app.afair.ui.mine.collect.AttentionBoothFragment
import com.lorrenia.app.afair.ui.mine.collect.AttentionExhibitFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J14 favourite a booth / exhibit, J37 the favourites list. */
@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestKit.setUp()

    /**
     * The booth page counts as loaded once its email text contains an @.
     */
    private fun booth(id: String) = TestKit.launch(BoothDetailsActivity::class.java,
        Intent(app, BoothDetailsActivity::class.java).putExtra("id", id)) { it.findViewById<TextView>(R.id.email).text.contains("@") }

    @Test
    fun collectBoothListsItAndAgainRemovesIt() {
        TestKit.login("13800000002", 2)
        val page = booth("bo1")
        val collect = page.findViewById<TextView>(R.id.collect)
        assertEquals("意向", collect.text)
        collect.performClick()
        // The label changes only after the server answers, so the toast is read only after this
        // wait.
        TestFair.idleUntil { collect.text == "有意向" }
        assertEquals("已添加到我的意向", ShadowToast.getTextOfLatestToast())
        // A new AttentionActivity is launched each time, so the list reflects the server state
        // after the toggle.
        TestKit.launch(AttentionActivity::class.java) { TestKit.texts(it).contains("浙农鲜果合作社") }
        collect.performClick()
        TestFair.idleUntil { collect.text == "意向" }
        assertEquals("已取消意向", ShadowToast.getTextOfLatestToast())
        TestKit.launch(AttentionActivity::class.java) { TestKit.texts(it).contains("暂无收藏记录") }
    }

    @Test
    fun collectLoggedOutOpensAccountPicker() {
        val main = TestKit.launch(MainActivity::class.java)
        val collect = booth("bo1").findViewById<TextView>(R.id.collect)
        collect.performClick()
        // Only an intent with exit set to true is awaited. The default of false keeps any other
        // start from matching.
        TestFair.idleUntil { shadowOf(app).peekNextStartedActivity()?.getBooleanExtra("exit", false) == true }
        // MainActivity 是 singleTask：系统把新 intent 交给正在运行的实例
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(app).nextStartedActivity)
        assertEquals(SelectAccountActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Nothing was collected, so the label stays 意向.
        assertEquals("意向", collect.text)
    }

    @Test
    fun favouritesFromMineListBothTabs() {
        TestKit.login("13800000002", 2)
        val exhibit = TestKit.launch(ExhibitActivity::class.java, Intent(app, ExhibitActivity::class.java)
            .putExtra("id", "e1")) { it.findViewById<TextView>(R.id.mTvTitle).text == "高山蜜桔" }
        exhibit.findViewById<View>(R.id.collect).performClick()
        TestFair.idleUntil { exhibit.findViewById<TextView>(R.id.collect).text == "有意向" }
        val main = TestKit.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.mRbMine).performClick()
        // The Mine views exist only once that tab is showing.
        TestFair.idleUntil { main.findViewById<View>(R.id.mCollect) != null }
        main.findViewById<View>(R.id.mCollect).performClick()
        val list = TestKit.next(main) as AttentionActivity
        val pages = list.supportFragmentManager.fragments
        // Each page is picked from the activity's fragments by type. requireView throws if that
        // fragment's view has not been created.
        val booths = pages.first { it is AttentionBoothFragment }.requireView()
        // The booth tab is empty because only an exhibit was collected.
        TestFair.idleUntil { TestKit.texts(booths).contains("暂无收藏记录") }
        // Tab 1 holds the exhibit fragment.
        list.findViewById<XTabLayout>(R.id.titleIndicator).getTabAt(1)!!.select()
        val exhibits = pages.first { it is AttentionExhibitFragment }.requireView()
        TestFair.idleUntil { TestKit.texts(exhibits).contains("高山蜜桔") }
        TestKit.row(exhibits, "高山蜜桔").performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(ExhibitActivity::class.java.name, open.component!!.className)
        assertEquals("e1", open.getStringExtra("id"))
    }
}
