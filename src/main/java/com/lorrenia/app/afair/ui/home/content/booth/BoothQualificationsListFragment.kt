/*
 * Shows the booth's certificates, handed in through the constructor, in a plain vertical list. All
 * setup happens in initDataAndView, which turns refresh off and makes the state layout show either
 * the empty message or the list. No request is made, and the observer and visibility hooks do
 * nothing.
 */
package com.lorrenia.app.afair.ui.home.content.booth

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvabex.mvvm_base.base.view.BaseLazyFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.base.widget.statelayout.StateLayout
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.BoothCertificate

/**
 * 展台资质: lists the certificates that came with the booth details, so nothing is requested.
 */
class BoothQualificationsListFragment(var list: List<BoothCertificate>? = null) :
    BaseLazyFragment<BoothDetailsViewModel, ViewDataBinding>() {

    override val mViewModel: BoothDetailsViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_onlyrecycle
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initDataAndView() {
        // The list is passed in with the booth, so there is nothing to refresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isEnabled = false
        if (list.isNullOrEmpty()) {
            requireView().findViewById<StateLayout>(R.id.mStateLayout)
                .emptyMessage("暂无资质", R.mipmap.icon_empty)
        } else {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).run {
                layoutManager = LinearLayoutManager(mActivity)
                // The !! is needed because list is a mutable property that the compiler won't
                // smart-cast; the isNullOrEmpty check above has already ruled out null here. The
                // adapter gets its own mutable copy of the list.
                adapter = BoothQualificationAdapter(mActivity, list!!.toMutableList())
            }
        }
    }

    override fun initViewObserver() {
    }

    override fun onFragmentFirstVisible() {
    }

    override fun onFragmentVisibleToUser() {
    }
}
