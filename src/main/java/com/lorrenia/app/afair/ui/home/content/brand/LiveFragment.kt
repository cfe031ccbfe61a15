/*
 * Lists lives page by page for either a brand hall or a booth, whichever id the fragment was built
 * with; both ids go to the view model unchanged. The first load waits for the tab to be shown.
 * Later loads come from refresh, the error retry or the adapter's load-more, and every reply
 * reaches the one observer on mViewModel.mLiveList. While mPage is 1, a success replaces the rows;
 * otherwise it is appended, and a non-empty page moves mPage on. A failure keeps mPage, so the
 * same page is asked for again.
 */
package com.lorrenia.app.afair.ui.home.content.brand

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.view.BaseLazyFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.base.widget.statelayout.StateLayout
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Live

/**
 * 直播列表: lives of a brand hall (brandId) or of a booth (boothId), paged.
 */
class LiveFragment(var brandId: String? = null, var boothId: String? = null) :
    BaseLazyFragment<BrandViewModel, ViewDataBinding>() {

    override val mViewModel: BrandViewModel by viewModels()
    private var mAdapter: LiveAdapter? = null
    /**
     * Pages count from 1, and this is the value the observer checks to tell a first page from a
     * load-more.
     */
    private val initPage = 1
    // The next page to request; it moves on only after a non-empty page arrives.
    private var mPage = initPage
    /**
     * Lives requested per page.
     */
    private val loadSize = 20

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
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(mActivity)
        // Refresh and error retry restart from the first page so the result replaces the list.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            mPage = initPage
            getLiveList()
        }
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            mPage = initPage
            getLiveList()
        }
    }

    override fun initViewObserver() {
        mViewModel.mLiveList.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // A load-more shows its own footer, so the top spinner is only for first pages.
                    if (mAdapter?.isLoading != true) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                    }
                }
                Status.SUCCESS -> {
                    // Example: the first visible call asks for page 1; 20 lives replace the list
                    // and mPage becomes 2; the next load-more asks for page 2, and its reply is
                    // appended.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                    // The spinner is cleared here after both paths, because initData and
                    // loadMoreData leave it alone.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                }
                Status.FAIL, Status.ERROR -> showLoadErrorView()
            }
        })
    }

    private fun getLiveList() {
        // Both ids are passed, and either may be null; how they filter the list is decided in
        // getLiveList.
        mViewModel.getLiveList(mPage, loadSize, brandId, boothId)
    }

    private fun showLoadErrorView() {
        // A failed load-more is shown on the adapter's footer; a failed first page only stops the
        // pull spinner.
        if (mAdapter?.isLoading == true) {
            mAdapter?.loadFail()
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        }
        // Rows already shown stay; the error view only covers an empty list.
        if (mAdapter?.mData.isNullOrEmpty()) {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
        }
    }

    private fun initData(list: List<Live>?) {
        if (!list.isNullOrEmpty()) {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            if (mAdapter == null) {
                // The adapter is created once, from the first non-empty page; its load-more
                // callback reads mPage when it fires.
                mAdapter = LiveAdapter(mActivity, list.toMutableList())
                recyclerView.adapter = mAdapter
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter?.setOnLoadMoreListener { getLiveList() }
            } else {
                // A later first page reuses the adapter and swaps its rows for the new ones.
                recyclerView.adapter = mAdapter
                mAdapter?.setNewData(list.toMutableList())
            }
            mPage++
        } else {
            // An empty or null first page keeps mPage at 1 and shows the empty message.
            requireView().findViewById<StateLayout>(R.id.mStateLayout).emptyMessage("暂无直播", R.mipmap.icon_empty)
        }
    }

    private fun loadMoreData(list: List<Live>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            // Only rows that actually arrive move mPage on; an empty or null page stops paging
            // through loadNoMoreData.
            mPage++
        } else {
            mAdapter?.loadNoMoreData()
        }
    }

    override fun onFragmentFirstVisible() {
        // The first load runs when the tab is first shown.
        mPage = initPage
        getLiveList()
    }

    override fun onFragmentVisibleToUser() {
    }
}
