/*
 * Shows a screen with a titled toolbar and two tabs over a ViewPager of history fragments.
 * initDataAndView sets up the toolbar and then wires the tabs and pages together. Selecting a tab
 * moves the pager, and swiping the pager selects the matching tab and records it in currentIndex.
 */
package com.lorrenia.app.afair.ui.mine.history

import android.view.View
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

import kotlinx.android.synthetic.main.activity_history.*

class HistoryActivity : BaseActivity<HistoryViewModel, ViewDataBinding>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    // Delegate gives one HistoryViewModel per activity instance, created on first access.
    override val mViewModel: HistoryViewModel by viewModels()


    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    // The toolbar's back icon is made visible, and tapping it runs the normal back handling.
    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById<View>(R.id.mToolbar) as Toolbar).setBackImgClickListener {
            onBackPressed()
        }.setBackIconIsShow(true).setToolBarTitle("浏览记录")
        initTabAndViewPager()
    }

    // Holds the selected page index; it changes only through onPageSelected, not when a tab is
    // tapped directly.
    var currentIndex = 0
    private fun initTabAndViewPager() {
        val titles = listOf("展台", "展品")
        for (i in titles.indices) {
            // Tabs are added in the order of titles, so tab position i is paired with page i.
            val mTab = titleIndicator.newTab()
            mTab.text = titles[i]
            titleIndicator.addTab(mTab)
        }
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                // The tab position is used directly as the page index, which relies on
                // fragmentList following the same order as titles.
                contentViewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {}

            // Re-selecting the current tab does nothing, so it never moves the pager.
            override fun onTabReselected(tab: XTabLayout.Tab) {}
        })
        // Page order must match the tab titles: booth history first, then exhibit history.
        fragmentList.add(HistoryBoothFragment())
        fragmentList.add(HistoryExhibitFragment())
        //ViewPager适配器
        val mFragmentPagerAdapter =
            IndicatorViewAdapter(supportFragmentManager, fragmentList)
        contentViewPager.adapter = mFragmentPagerAdapter
        contentViewPager.setCanScroll(true)
        //页面切换时同步选中对应Tab
        contentViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
                // Selecting a tab here calls onTabSelected, which sets the pager to the page it is
                // already showing.
                titleIndicator.getTabAt(position)?.select()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    // The property initializer runs when the activity is constructed, so the list already exists
    // when initTabAndViewPager fills it.
    private val fragmentList: MutableList<Fragment> = mutableListOf()


}
