/*
 * Drives booth search under Robolectric from both entry activities. It types a word, fires the
 * keyboard's search action, then checks the booth names shown, the history chips and the stored
 * word list. Booth results arrive asynchronously, so checks on shown text wait through
 * TestFair.idleUntil. Checks on the stored list, chip deletion and clearing run straight after the
 * action. The stored list reads newest first: the latest search or a re-tapped word sits at index
 * 0.
 */
package com.lorrenia.app.afair.search

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.TestKit
import com.lorrenia.app.afair.server.TestFair
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.search.ExhibitorsListActivity
import com.lorrenia.app.afair.ui.search.SearchBoothActivity
import com.lorrenia.app.afair.utils.SPUtils
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J17 search booths with search history, on both hosts (SearchBoothActivity, ExhibitorsListActivity). */
@RunWith(RobolectricTestRunner::class)
class SearchBoothTest {
    @Before
    fun setUp() = TestKit.setUp()

    /**
     * Waits until the unfiltered directory shows a known booth name, so each test starts with the
     * full list loaded.
     */
    private fun <T : Activity> open(cls: Class<T>) = TestKit.launch(cls) { TestKit.texts(it).contains("浙农鲜果合作社") }

    // 输入并按键盘上的搜索键
    private fun search(a: Activity, word: String) {
        val box = a.findViewById<EditText>(R.id.mEtSearch)
        box.setText(word)
        // IME_ACTION_SEARCH is the action the keyboard's search key sends, so this reaches the
        // activity's editor-action listener without a soft keyboard.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Maps stored entries to their text and turns a null store into an empty list, so assertions
     * can compare with emptyList.
     */
    private fun saved() = SPUtils.getSaveSearchWord()?.map { it.word } ?: emptyList()

    /**
     * Chips in display order: index 0 is the first chip shown in the history container.
     */
    private fun chips(a: Activity) = a.findViewById<ViewGroup>(R.id.mLlWords).let { box -> (0 until box.childCount).map { box.getChildAt(it) } }

    /**
     * first throws NoSuchElementException when no chip shows the word, which fails the test at
     * this point.
     */
    private fun chip(a: Activity, word: String) = chips(a).first { it.findViewById<TextView>(R.id.mTvWord).text == word }

    @Test
    fun searchShowsMatchingBoothsAndSavesWord() {
        // 首页 → 展商名录
        val main = TestKit.launch(MainActivity::class.java) { it.findViewById<View>(R.id.mDirectory) != null }
        main.findViewById<View>(R.id.mDirectory).performClick()
        val a = TestKit.next(main)
        TestFair.idleUntil { TestKit.texts(a).contains("浙农鲜果合作社") }
        // The home screen's directory entry opens SearchBoothActivity, which the other tests reach
        // directly.
        assertEquals(SearchBoothActivity::class.java, a.javaClass)
        assertEquals("搜索展商", a.findViewById<EditText>(R.id.mEtSearch).hint)
        search(a, "茶")
        TestFair.idleUntil { TestKit.texts(a).containsAll(listOf("绿源茶业", "龙井茶庄")) }
        // The unrelated booth is gone, so results replace the list rather than being added to it.
        assertFalse(TestKit.texts(a).contains("浙农鲜果合作社"))
        assertEquals(listOf("茶"), saved())
        // 返回到搜索页，历史里有这个词
        a.onBackPressed()
        TestFair.idleUntil { TestKit.texts(a).contains("浙农鲜果合作社") }
        assertEquals(listOf("茶"), chips(a).map { it.findViewById<TextView>(R.id.mTvWord).text.toString() })
    }

    @Test
    fun historyWordTappedDeletedAndClearedOnDirectory() {
        val a = open(ExhibitorsListActivity::class.java)
        search(a, "茶")
        TestFair.idleUntil { TestKit.texts(a).contains("绿源茶业") }
        search(a, "菌")
        TestFair.idleUntil { TestKit.texts(a).contains("山耕菌菇") }
        a.onBackPressed()
        // Two distinct searches must give exactly two chips once the history panel is visible
        // again.
        TestFair.idleUntil { a.findViewById<View>(R.id.mLlHistory).visibility == View.VISIBLE && chips(a).size == 2 }
        // 点历史词：再搜索，并移到最前
        chip(a, "茶").findViewById<View>(R.id.mTvWord).performClick()
        TestFair.idleUntil { TestKit.texts(a).contains("绿源茶业") }
        assertEquals("茶", a.findViewById<EditText>(R.id.mEtSearch).text.toString())
        // 茶 was the older word; tapping it changes the order from [菌, 茶] to [茶, 菌] without storing
        // it twice.
        assertEquals(listOf("茶", "菌"), saved())
        a.onBackPressed()
        TestFair.idleUntil { chips(a).first().findViewById<TextView>(R.id.mTvWord).text == "茶" }
        chip(a, "菌").findViewById<View>(R.id.mIvDelete).performClick()
        // Deleting is checked without waiting: the store and the chip row must change at once.
        assertEquals(listOf("茶"), saved())
        assertEquals(1, chips(a).size)
        a.findViewById<View>(R.id.mTvClearHistory).performClick()
        assertEquals(emptyList<String>(), saved())
        // Clearing the last words hides the whole history panel, not just its chips.
        assertEquals(View.GONE, a.findViewById<View>(R.id.mLlHistory).visibility)
    }

    @Test
    fun emptyWordToastsAndTwentyFirstWordDropsOldest() {
        val a = open(SearchBoothActivity::class.java)
        // Two spaces count as empty: the toast appears and nothing is stored.
        search(a, "  ")
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), saved())
        for (i in 1..21) search(a, "词$i")
        // Twenty-one searches against a cap of twenty: 词1 is dropped, and 21 downTo 2 gives
        // exactly the twenty remaining words, newest first.
        assertEquals((21 downTo 2).map { "词$it" }, saved())
        // The made-up words match no booth, so the last search ends on the empty-result text.
        TestFair.idleUntil { TestKit.texts(a).contains("暂无搜索结果") }
    }
}
