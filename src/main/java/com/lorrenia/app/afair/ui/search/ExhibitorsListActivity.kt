/*
 * Runs an exhibitor search screen that swaps a search page and a result page inside one frame.
 * Pressing the keyboard's search action trims the input, saves it through SPUtils and posts it as
 * an Event on the SearchViewModel, so observers of that view model can react. Blank input only
 * shows a toast. mSelFragment records the visible page, and checkFragment keeps it in step with
 * the fragment transactions, so page switches go through showSearchFragment or showResultFragment.
 * initFragments must run before any switch, because checkFragment indexes mFragments.
 */
package com.lorrenia.app.afair.ui.search

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

import com.melvabex.mvvm_base.base.Event
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.RPToolbar

class ExhibitorsListActivity : BaseActivity<SearchViewModel, ViewDataBinding>() {

    companion object {
        /**
         * These constants are indexes into mFragments and values for mSelFragment and current, so
         * their order must match the adds in initFragments.
         */
        private const val SEARCH_FRAGMENT = 0
        private const val RESULT_FRAGMENT = 1
    }

    override fun getLayoutId(): Int = R.layout.activity_search_goods

    override fun getMViewModelVariableId(): Int = -1

    override val mViewModel: SearchViewModel by viewModels()

    /**
     * This is the page actually shown. Only checkFragment changes it, after committing a
     * transaction, and it starts at the search page to match what initFragments attaches.
     */
    private var mSelFragment = SEARCH_FRAGMENT

    private val mFragments: MutableList<Fragment> = mutableListOf()

    /**
     * Both show methods set this to the requested page before they switch.
     */
    var current = 0

    override fun initDataAndView() {
        val toolbar = findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle("展商名录")

        val tvCancel = findViewById<TextView>(R.id.mTvCancelBtn)
        // Clears the query and goes back to the search page, which hides this button again.
        tvCancel.click {
            val etSearch = findViewById<EditText>(R.id.mEtSearch)
            etSearch.setText("")
            showSearchFragment()
        }

        val ivDelete = findViewById<ImageView>(R.id.mIvDeleteEt)
        ivDelete.click {
            val etSearch = findViewById<EditText>(R.id.mEtSearch)
            etSearch.setText("")
        }

        val etSearch = findViewById<EditText>(R.id.mEtSearch)
        etSearch.setOnFocusChangeListener { _, hasFocus ->
            ivDelete.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }

        // The listener returns true for every action id, so the editor's default handling is
        // consumed even for actions other than search.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val word = etSearch.text.toString()
                // For example, "  hall " searches for "hall", while "   " only shows the toast.
                if (word.trim().isNotEmpty()) {
                    showResultFragment(word.trim())
                } else {
                    ToastUtils.showToast(this@ExhibitorsListActivity, "输入内容不能为空")
                }
            }
            true
        }

        // Tapping the input while results are shown returns to the search page.
        etSearch.click {
            if (mSelFragment == RESULT_FRAGMENT) {
                showSearchFragment()
            }
        }
        etSearch.isFocusable = true
        // Requesting focus fires the listener above, so the delete icon starts out visible.
        etSearch.requestFocus()
        initFragments()
    }

    /**隐藏软键盘*/
    fun hideSoftKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        currentFocus?.let {
            val inputMethodManager = this@ExhibitorsListActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun initFragments() {
        mFragments.add(ExhibitorsListFragment.newInstance("search"))
        mFragments.add(SearchResultFragment.newInstance("result"))
        val transaction = supportFragmentManager.beginTransaction()
        // Only the search fragment is attached here; the result fragment is added lazily by
        // checkFragment the first time it is shown.
        transaction.replace(R.id.mFrame, mFragments[SEARCH_FRAGMENT], mFragments[SEARCH_FRAGMENT]::class.simpleName)
        // The transaction is committed even if the activity state has already been saved, and it
        // may be lost if that state is restored.
        transaction.commitAllowingStateLoss()
    }


    /**切换到搜索Fragment*/
    private fun showSearchFragment() {
        current = SEARCH_FRAGMENT
        val tvCancel= findViewById<TextView>(R.id.mTvCancelBtn)
        tvCancel.visibility= View.GONE
        checkFragment(SEARCH_FRAGMENT)
    }

    /**
     * 切换到结果Fragment
     * @param searchWord String 搜索
     */
    fun showResultFragment(searchWord: String) {
        val tvCancel= findViewById<TextView>(R.id.mTvCancelBtn)
        tvCancel.visibility= View.VISIBLE
        current = RESULT_FRAGMENT
        // checkFragment ignores a switch to the page already shown, so a new search from the
        // result page only saves and posts the new word.
        checkFragment(RESULT_FRAGMENT)
        hideSoftKeyboard()
        SPUtils.saveSearchWord(searchWord)
        mViewModel.mSearchWord.value = Event(searchWord)
    }

    /**
     * Fills the input and moves the cursor to the end without starting a search.
     */
    fun setInputText(word: String) {
        val etSearchInputText= findViewById<EditText>(R.id.mEtSearch)
        etSearchInputText.setText(word)
        findViewById<EditText>(R.id.mEtSearch).setSelection(word.length)
    }

    /**
     * Changes only the cancel button's enabled and clickable state.
     */
    fun isEnableSearch(isEnable: Boolean) {
        val tvCancel= findViewById<TextView>(R.id.mTvCancelBtn)
        tvCancel.isEnabled = isEnable
        findViewById<TextView>(R.id.mTvCancelBtn).isClickable = isEnable
    }

    private fun checkFragment(index: Int) {
        // This early return skips an empty transaction that would otherwise hide the visible page.
        if (mSelFragment == index) return
        val hideFragment = mFragments[mSelFragment]
        val showFragment = mFragments[index]
        // For example, on the first search mSelFragment is 0 and the result page is not added, so
        // it is added with its class name as tag and shown. Going back later finds the search page
        // added and only hides and shows.
        if (showFragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .hide(hideFragment)
                .show(showFragment)
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                .hide(hideFragment)
                .add(R.id.mFrame, showFragment, showFragment.javaClass.simpleName)
                .show(showFragment)
                .commitAllowingStateLoss()
        }
        mSelFragment = index
    }


    override fun onBackPressed() {
        // Back from the result page returns to the search page instead of closing the activity.
        if (mSelFragment == RESULT_FRAGMENT) {
            showSearchFragment()
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // This call runs after finish so that the close uses the enter and exit animations.
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)

    }

}
