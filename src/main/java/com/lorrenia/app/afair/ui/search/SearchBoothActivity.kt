/*
 * Runs a booth search screen with a toolbar, a search box and one frame that switches between two
 * fragments: a list shown before searching (index 0) and a results page (index 1). A keyboard
 * search with non-blank text, or an outside call to showResultFragment, switches to results, hides
 * the keyboard, saves the word and posts it to the shared SearchViewModel. Cancel, back and a tap
 * on the search box return to the list. mSelFragment tracks which fragment is showing, and
 * checkFragment keeps it in step with the fragment transactions.
 */
package com.lorrenia.app.afair.ui.search

import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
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
import kotlinx.android.synthetic.main.activity_search_goods.*
import java.util.ArrayList

class SearchBoothActivity :
    BaseActivity<SearchViewModel, ViewDataBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_search_goods
    }

    override val mViewModel: SearchViewModel by viewModels()

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    /**
     * The toolbar title and search hint come from the "title" and "hint" intent extras, with fixed
     * fallbacks when they are absent. initFragments runs last, after every listener is set.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun initDataAndView() {
        // 返回
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle(intent.getStringExtra("title") ?: "展台精选")
        mEtSearch.hint = intent.getStringExtra("hint") ?: "搜索展台"
        // 取消
        mTvCancelBtn.click {
            // Cancel clears the text, hides the keyboard, requests focus on mImgBack and returns
            // to the list fragment. If the search box loses focus this way, its focus listener
            // hides the delete and cancel buttons.
            mEtSearch.setText("")
            val inputMethodManager: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(mEtSearch.windowToken, 0) //隐藏键盘
            mImgBack.requestFocus()
            showSearchFragment()
        }
        // 清除
        mIvDeleteEt.click {
            mEtSearch.setText("")
        }
        // 搜索框焦点
        mEtSearch.setOnFocusChangeListener { v, hasFocus ->
            // 显示删除和取消按钮
            mIvDeleteEt.visibility = if (hasFocus) View.VISIBLE else View.GONE
            mTvCancelBtn.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }
        //键盘搜索键点击回调
        mEtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //获取搜索关键字
                var content = mEtSearch.text.toString().trim()
                // The text is trimmed first, so input of only spaces counts as empty and shows a
                // toast instead of searching, while "  shoes " searches for "shoes".
                when {
                    content.isNotEmpty() -> {
                        showResultFragment(content)
                    }
                    else -> {
                        ToastUtils.showToast(this, "输入内容不能为空")
                    }
                }
            }
            // Returning true for every action, search or not, marks each editor action as handled.
            true
        }
        // 点击搜索框时从结果页回到搜索页
        mEtSearch.click {
            // This only acts on the results page; on the list page a tap leaves the fragments as
            // they are.
            if (mSelFragment == RESULT_FRAGMENT) {
                showSearchFragment()
            }
        }
        initFragments()
    }

    /**
     * 隐藏软键盘
     */
    fun hideSoftKeyboard() {
        // It skips when no view has focus, because the window token comes from the focused view.
        if (currentFocus != null) {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(
                currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    var current: Int = 0
    /**
     * Index into mFragments of the fragment now shown. It starts at SEARCH_FRAGMENT because
     * initFragments puts that fragment in the frame.
     */
    private var mSelFragment = SEARCH_FRAGMENT
    private val mFragments = ArrayList<Fragment>()

    /**
     * This must run before any checkFragment call, which indexes mFragments, and the list order
     * must match SEARCH_FRAGMENT 0 and RESULT_FRAGMENT 1. Only the list fragment is placed in the
     * frame here; the results fragment is added on the first switch.
     */
    private fun initFragments() {
        mFragments.add(ExhibitorsListFragment.newInstance("search"))
        mFragments.add(SearchResultFragment.newInstance("result"))
        //替换Fragment
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(
            R.id.mFrame, mFragments.get(SEARCH_FRAGMENT),

            mFragments.get(SEARCH_FRAGMENT)::class.simpleName
        )
        ft.commitAllowingStateLoss()
    }

    /** ------------- Fragment切换 start ---------- */

    /**
     * 切换到搜索展台精选
     */
    private fun showSearchFragment() {
        current = SEARCH_FRAGMENT
        checkFragment(SEARCH_FRAGMENT)
    }


    /**
     * 切换到搜索结果页
     * @param searchWord 搜索关键字
     */
    fun showResultFragment(searchWord: String) {
        // Order: switch the fragment, hide the keyboard, save the word with SPUtils, and last post
        // it, wrapped in Event, on mSearchWord of the shared view model.
        current = RESULT_FRAGMENT
        checkFragment(RESULT_FRAGMENT)
        //关闭键盘
        hideSoftKeyboard()
        //保存搜索关键字
        SPUtils.saveSearchWord(searchWord)
        //搜索
        mViewModel.mSearchWord.value = Event(searchWord)
    }

    /**
     * 设置输入框的内容
     * @param word 内容
     */
    fun setInputText(word: String) {
        // This moves the cursor to the end of the new text; after "tea" it sits at 3.
        mEtSearch.setText(word)
        mEtSearch.setSelection(word.length)
    }


    fun isEnableSearch(isEnable: Boolean) {
        mTvCancelBtn.isEnabled = isEnable
        mTvCancelBtn.isClickable = isEnable
    }

    /**
     * 展示Fragment
     */
    private fun checkFragment(index: Int) {
        // No-op when the target is already showing, so repeated cancel or back presses make no
        // transaction.
        if (mSelFragment == index) {
            return
        }
        val from = mFragments[mSelFragment]
        val to = mFragments[index]
        // Example: on the first switch to results (0 to 1), the results fragment is not added yet,
        // so it is added with tag "SearchResultFragment" while the list is hidden. Later switches
        // only hide and show, and neither fragment is removed.
        if (to.isAdded) {
            val ft = supportFragmentManager.beginTransaction()
            ft.hide(from)
            ft.show(to)
            ft.commitAllowingStateLoss()
        } else {
            val ft = supportFragmentManager.beginTransaction()
            ft.hide(from)
            ft.add(R.id.mFrame, to, to.javaClass.simpleName)
            ft.show(to)
            ft.commitAllowingStateLoss()
        }
        // This is updated after the commit, so from was read from the old index.
        mSelFragment = index
    }

    /** ------------- Fragment切换 end ---------- */

    override fun onBackPressed() {
        // 如果是结果页，返回到开始搜索页
        if (mSelFragment == RESULT_FRAGMENT) {
            // On the results page, back returns to the list instead of closing; a second back then
            // closes the activity.
            showSearchFragment()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The transition override runs after super.finish, so this exit animation applies to every
     * finish, including the default back press.
     */
    override fun finish() {
        super.finish()
        // 退出Activity动画
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }

    companion object {
        private const val SEARCH_FRAGMENT = 0
        private const val RESULT_FRAGMENT = 1
    }

}
