/*
 * Shows one booth's exhibits in a two-column grid, loaded page by page for boothId. The first
 * request waits until the tab is first shown, and every reply comes through the observer on
 * mViewModel.mExhibits registered in initViewObserver. While mPage is 1, a successful reply
 * replaces the rows; otherwise it is appended, and a non-empty page then bumps mPage. Refresh and
 * the error retry set mPage back to 1 before asking again, and a failure leaves it alone, so a
 * retry repeats the same page.
 */
package com.lorrenia.app.afair.ui.home.content.booth

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.view.BaseLazyFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.base.widget.statelayout.StateLayout
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Exhibits

/**
 * 展台展品: the booth's exhibits, paged, in a two-column grid.
 */
class BoothExhibitListFragment(var boothId: String? = null) :
    BaseLazyFragment<BoothDetailsViewModel, ViewDataBinding>() {

    override val mViewModel: BoothDetailsViewModel by viewModels()
    private var mAdapter: ExhibitAdapter? = null
    /**
     * Page numbers start at 1; the observer compares mPage with this value to choose between
     * replacing and appending.
     */
    private val initPage = 1
    // The next page to request; it moves on only after a non-empty page arrives.
    private var mPage = initPage
    /**
     * Exhibits requested per page.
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
        // Two columns, so a full page of 20 exhibits fills ten grid rows.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            GridLayoutManager(mActivity, 2)
        // Refresh and error retry restart from the first page so the result replaces the list.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            mPage = initPage
            getExhibitsList()
        }
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            mPage = initPage
            getExhibitsList()
        }
    }

    override fun initViewObserver() {
        mViewModel.mExhibits.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // A load-more shows its own footer, so the top spinner is only for first pages.
                    if (mAdapter?.isLoading != true) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                    }
                }
                Status.SUCCESS -> {
                    // Example: the first visible call asks for page 1; 20 exhibits go to initData
                    // and mPage becomes 2, so the adapter's next load-more asks for page 2 and its
                    // reply lands in loadMoreData.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                    // The spinner is stopped here after either path, so neither initData nor
                    // loadMoreData stops it itself.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                }
                Status.FAIL, Status.ERROR -> showLoadErrorView()
            }
        })
    }

    private fun getExhibitsList() {
        // boothId may be null and is handed on unchanged; mPage is read at call time, so every
        // caller sets it first.
        mViewModel.getExhibitsList(mPage, loadSize, boothId)
    }

    private fun showLoadErrorView() {
        // A failed load-more is reported on the adapter's footer; a failed first page only stops
        // the pull spinner.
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

    private fun initData(list: List<Exhibits>?) {
        if (!list.isNullOrEmpty()) {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            if (mAdapter == null) {
                // The adapter is built once, from the first non-empty page, and its load-more
                // callback requests whatever page mPage holds at that moment.
                mAdapter = ExhibitAdapter(mActivity, list.toMutableList())
                recyclerView.adapter = mAdapter
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter?.setOnLoadMoreListener { getExhibitsList() }
            } else {
                // Later first pages, from refresh or retry, reuse the adapter and replace its
                // rows.
                recyclerView.adapter = mAdapter
                mAdapter?.setNewData(list.toMutableList())
            }
            mPage++
        } else {
            // An empty or null first page leaves mPage at 1 and shows the empty message in the
            // state layout.
            requireView().findViewById<StateLayout>(R.id.mStateLayout).emptyMessage("暂无展品", R.mipmap.icon_empty)
        }
    }

    private fun loadMoreData(list: List<Exhibits>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            // Only a non-empty page advances mPage; an empty or null one ends paging through
            // loadNoMoreData.
            mPage++
        } else {
            mAdapter?.loadNoMoreData()
        }
    }

    override fun onFragmentFirstVisible() {
        // The first load runs when the tab is first shown.
        mPage = initPage
        getExhibitsList()
    }

    override fun onFragmentVisibleToUser() {
    }
}
