package com.lorrenia.app.afair.widget.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages a fixed list of fragments. Tabs are added by the hosts, so there are no page titles.
 * BEHAVIOR_SET_USER_VISIBLE_HINT tells each page through setUserVisibleHint when it is shown,
 * which is what BaseLazyFragment uses to start its first load.
 */
class IndicatorViewAdapter(fm: FragmentManager, private val mFragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    /**
     * position is always below getCount(), so the index stays within the list.
     */
    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size
}
