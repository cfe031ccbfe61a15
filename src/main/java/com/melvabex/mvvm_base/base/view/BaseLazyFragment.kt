package com.melvabex.mvvm_base.base.view

import androidx.databinding.ViewDataBinding
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel

/**
 * 懒加载Fragment：在 ViewPager（FragmentPagerAdapter 的 BEHAVIOR_SET_USER_VISIBLE_HINT）中第一次显示时
 * 调用 onFragmentFirstVisible，之后每次重新可见调用 onFragmentVisibleToUser。
 * 不在 ViewPager 中时 userVisibleHint 为 true，恢复时即视为可见。
 */
abstract class BaseLazyFragment<out VM : BaseViewModel<*>, V : ViewDataBinding> : BaseFragment<VM, V>() {

    /**
     * Cleared only by the first visible dispatch. It is not reset in onDestroyView, so a recreated
     * view gets onFragmentVisibleToUser, not a second first-visible call.
     */
    private var mIsFirstVisible = true
    /**
     * The last state passed to dispatchVisible. Repeated calls with the same state are ignored.
     */
    private var mIsVisibleToUser = false

    /**
     * 第一次可见，通常在此加载数据
     */
    abstract fun onFragmentFirstVisible()

    /**
     * 之后再次可见
     */
    abstract fun onFragmentVisibleToUser()

    // The pager calls this for the current page, sometimes before the fragment is added; only a
    // resumed fragment with a view is dispatched here, onResume covers the rest.
    @Suppress("DEPRECATION", "OverridingDeprecatedMember")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isResumed && view != null) dispatchVisible(isVisibleToUser && !isHidden)
    }

    override fun onResume() {
        super.onResume()
        @Suppress("DEPRECATION")
        dispatchVisible(userVisibleHint && !isHidden && view != null)
    }

    override fun onPause() {
        super.onPause()
        // Pausing always reports hidden, so the next onResume can report visible again.
        dispatchVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding and showing are reported only while resumed; a paused fragment waits for
        // onResume.
        @Suppress("DEPRECATION")
        if (isResumed) dispatchVisible(!hidden && userVisibleHint)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mIsVisibleToUser = false
    }

    // Only a change from hidden to shown is reported.
    private fun dispatchVisible(visible: Boolean) {
        // For example, onResume after setUserVisibleHint(true) passes the same state and is
        // ignored.
        if (mIsVisibleToUser == visible) return
        mIsVisibleToUser = visible
        if (!visible) return
        if (mIsFirstVisible) {
            mIsFirstVisible = false
            onFragmentFirstVisible()
        } else {
            onFragmentVisibleToUser()
        }
    }
}
