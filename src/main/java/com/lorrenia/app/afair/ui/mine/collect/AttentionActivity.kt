/*
 * Shows the user's followed items as two swipeable pages under a tab strip and keeps tab and page
 * selection in step. initDataAndView first sets up the toolbar with a back button, then builds the
 * tabs, the pager adapter and both listeners in one pass. Tab positions and fragment indices match
 * by insertion order, so both lists must change together.
 */
package com.lorrenia.app.afair.ui.mine.collect

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.viewpager.IndicatorViewAdapter
import com.lorrenia.app.afair.widget.viewpager.SViewPager
import kotlinx.android.synthetic.main.activity_attention.*

/**
 * 我关注的
 */
class AttentionActivity : BaseActivity<AttentionViewModel, ViewDataBinding>() {
    override val mViewModel: AttentionViewModel by viewModels()
    override fun getLayoutId(): Int = R.layout.activity_attention
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        // The back arrow calls onBackPressed, so it behaves like the system back key.
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle(R.string.attention)


        initTabAndViewPager()


    }

    // Filled only by initTabAndViewPager: AttentionBoothFragment at index 0 and
    // AttentionExhibitFragment at index 1, matching tab positions 0 and 1.
    private val fragmentList = ArrayList<Fragment>()
    // Holds the page last reported by onPageSelected and stays 0 until the user changes page.
    var currentIndex = 0

    private fun initTabAndViewPager() {
        val tabArray = listOf("展台", "展品")
        // The tabs are added before the selection listener is registered, so adding them does not
        // move the pager.
        for (i in tabArray.indices) {
            val tab: XTabLayout.Tab = titleIndicator.newTab() //设置标题
            tab.setText(tabArray[i])
            titleIndicator.addTab(tab)
        }

        // Tab taps drive the pager, and the page listener below drives the tab back, so swiping
        // and tapping end on the same index.
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.currentItem = tab.position

            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {

            }

            override fun onTabReselected(tab: XTabLayout.Tab) {

            }
        })


        fragmentList.add(AttentionBoothFragment())
        fragmentList.add(AttentionExhibitFragment())
        val adapter = IndicatorViewAdapter(supportFragmentManager, fragmentList)
        contentViewPager.adapter = adapter
        // Enables swipe paging on the custom SViewPager.
        contentViewPager.setCanScroll(true)
        contentViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
                // getTabAt returns null for a position that has no tab, and the safe call then
                // skips the selection.
                titleIndicator.getTabAt(position)?.select()
            }

        })
    }


}
