/*
 * Shows the booths found for a search word as a paged list. The word arrives through the shared
 * SearchViewModel's mSearchWord, and each new word restarts from page 1. Replies come back on
 * mSearchGoodsResult and are handled by one observer. A success while mPage is 1 replaces the
 * rows, a later one is appended, and any non-empty page moves mPage on. Refresh, the error retry
 * and the adapter's load-more all reuse the word held in mWord.
 */
package com.lorrenia.app.afair.ui.search

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.view.BaseFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.base.widget.statelayout.StateLayout
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.ui.home.content.booth.BoothAdapter

/**
 * 搜索结果页: booths whose name matches the word the host posts to mSearchWord, paged. It
 * shares the host activity's SearchViewModel, which is where the word arrives.
 */
class SearchResultFragment : BaseFragment<SearchViewModel, ViewDataBinding>() {

    companion object {
        /**
         * Puts the tag into the arguments bundle of a new fragment.
         */
        fun newInstance(tag: String): SearchResultFragment {
            val b = Bundle()
            b.putString("tag", tag)
            val fragment = SearchResultFragment()
            fragment.arguments = b
            return fragment
        }
    }

    /**
     * The instance is owned by the host activity, which is how words posted there to mSearchWord
     * reach this fragment.
     */
    override val mViewModel: SearchViewModel by activityViewModels()
    private var mAdapter: BoothAdapter? = null
    /**
     * Pages count from 1; the observer compares mPage with this value to decide whether a reply
     * replaces or extends the list.
     */
    private val initPage = 1
    // The next page to request; it moves on only after a non-empty page arrives.
    private var mPage = initPage
    private val loadSize = 20
    /**
     * The word last received from mSearchWord, empty until the first one arrives.
     */
    private var mWord = ""

    override fun getLayoutId(): Int = R.layout.fragment_onlyrecycle

    override fun getMViewModelVariableId(): Int = -1

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initDataAndView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(mActivity)
        // Refresh and error retry restart from the first page so the result replaces the list.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            mPage = initPage
            getBoothList()
        }
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            mPage = initPage
            getBoothList()
        }
    }

    override fun initViewObserver() {
        // Each new word restarts from the first page.
        mViewModel.mSearchWord.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {
                mWord = it
                // Resetting mPage before the request sends the reply to initData, so the previous
                // word's results are replaced rather than added to.
                mPage = initPage
                getBoothList()
            }
        })
        mViewModel.mSearchGoodsResult.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {
                when (it.status) {
                    Status.LOADING -> {
                        if (mAdapter?.isLoading != true) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                        }
                    }
                    Status.SUCCESS -> {
                        // Example: a new word sets mPage to 1; 20 hits replace the list and mPage
                        // becomes 2, and the next load-more asks for page 2 with the same word.
                        if (mPage == initPage) {
                            initData(it.data)
                        } else {
                            loadMoreData(it.data)
                        }
                        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    }
                    Status.FAIL, Status.ERROR -> showLoadErrorView()
                }
            }
        })
    }

    private fun getBoothList() {
        // mWord and mPage are read at call time, so refreshes and load-mores keep the current
        // word.
        mViewModel.searchGoods(mPage, loadSize, mWord)
    }

    private fun showLoadErrorView() {
        // A failed load-more goes to the adapter's footer; a failed first page only stops the pull
        // spinner.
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

    private fun initData(list: List<Booth>?) {
        if (!list.isNullOrEmpty()) {
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            if (mAdapter == null) {
                // The adapter is built once, from the first non-empty page, and its load-more
                // callback reads mPage and mWord when it fires.
                mAdapter = BoothAdapter(mActivity, list.toMutableList())
                recyclerView.adapter = mAdapter
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter?.setOnLoadMoreListener { getBoothList() }
            } else {
                // New words and refreshes reuse the adapter and replace its rows.
                recyclerView.adapter = mAdapter
                mAdapter?.setNewData(list.toMutableList())
            }
            mPage++
        } else {
            // No hits on the first page shows 暂无搜索结果 and keeps mPage at 1.
            requireView().findViewById<StateLayout>(R.id.mStateLayout).emptyMessage("暂无搜索结果", R.mipmap.icon_empty)
        }
    }

    private fun loadMoreData(list: List<Booth>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            // mPage moves on only after rows arrive; an empty or null page ends paging through
            // loadNoMoreData.
            mPage++
        } else {
            mAdapter?.loadNoMoreData()
        }
    }
}
