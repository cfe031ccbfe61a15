/*
 * Hosts two tabs over a ViewPager: a SummitFragment page and an FLiveFragment page. Tabs and pages
 * are kept in step both ways. Selecting a tab sets the pager's current item, and swiping to a page
 * selects the matching tab, with currentIndex tracking the visible page. The search field only
 * shows a toast.
 */
package com.lorrenia.app.afair.ui.forum

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.widget.viewpager.IndicatorViewAdapter
import kotlinx.android.synthetic.main.fragment_forum.*

class ForumFragment : BaseFragment<ForumViewModel, ViewDataBinding>() {

    companion object {
        const val TAG = "forum"
        fun newInstance(tag: String): ForumFragment {
            val b = Bundle()
            b.putString("tag", tag)
            val fragment = ForumFragment()
            fragment.arguments = b
            return fragment
        }
    }

    override val mViewModel by viewModels<ForumViewModel>()

    override fun getMViewModelVariableId(): Int = -1

    // The order must match mTitles (index 0 SummitFragment, index 1 FLiveFragment), because a
    // tab's position is used directly as the pager index.
    private val fragmentList = mutableListOf<Fragment>()
    // Updated only in onPageSelected, so it follows swipes and tab-driven page changes.
    var currentIndex = 0

    override fun initViewObserver() {
    }

    override fun initDataAndView() {
        initClickListener()
        initTabAndViewPager()
    }

    private fun initTabAndViewPager() {
        val mTitles: List<String> = listOf("高峰论坛","展馆直播")
        // Tabs are added in title order, so their positions are 0 and 1.
        for (i in mTitles.indices) {
            titleIndicator.addTab(titleIndicator.newTab().apply {
                text = mTitles[i]
            })
        }
        fragmentList.add(SummitFragment())
        fragmentList.add(FLiveFragment())
        titleIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab) {
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabSelected(tab: XTabLayout.Tab) {
                // The tab position maps one-to-one to a page index in fragmentList.
                contentViewPager.currentItem = tab.position
            }

        })
        // childFragmentManager is used because the pages are fragments nested inside this one.
        val mAdapter = IndicatorViewAdapter(childFragmentManager, fragmentList)
        //设置适配器
        contentViewPager.adapter = mAdapter

        contentViewPager.setCanScroll(true)
        contentViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
                // Selecting the tab fires onTabSelected, which sets currentItem to the page
                // already shown.
                titleIndicator.getTabAt(position)?.select()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }


    private fun initClickListener() {
        // Search is not wired to anything and only shows a placeholder toast.
        mEtSearch.click {
            ToastUtils.showToast(mActivity, "敬请期待")
        }
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun getLayoutId(): Int = R.layout.fragment_forum

}
