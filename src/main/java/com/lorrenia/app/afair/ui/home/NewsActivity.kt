/*
 * Shows a paged news list: the activity asks HomeViewModel for pages of loadSize items and renders
 * each result from mNewsListEvent in a RecyclerView. mPage is the shared cursor. Pull-to-refresh
 * and the error view's retry reset it to initPage, the adapter's load-more listener requests the
 * current mPage, and each non-empty success advances it. The observer sends a success to initData
 * when mPage equals initPage and to loadMoreData otherwise, so mPage must only change after a
 * response arrives. Failures and empty results switch the StateLayout or the adapter's load-more
 * footer.
 */
package com.lorrenia.app.afair.ui.home

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.base.widget.statelayout.StateLayout
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.News
import com.lorrenia.app.afair.widget.RPToolbar

/**
 * 新闻资讯
 */
class NewsActivity : BaseActivity<HomeViewModel, ViewDataBinding>() {
    private val viewModel by viewModels<HomeViewModel>()
    private var mAdapter: NewsAdapter? = null
    private val initPage = 1
    /**
     * Next page to request; it starts at initPage and is incremented only after a page arrives
     * with data.
     */
    private var mPage: Int = initPage
    private val loadSize = 20

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getLayoutId() = R.layout.activity_news

    override val mViewModel get() = viewModel

    override fun getMViewModelVariableId() = -1

    override fun initDataAndView() {
        val toolbar = findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle("新闻中心")
        initRecyclerView()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        // First request for page initPage; its result is handled by the observer registered below.
        mViewModel.getNewsList(mPage, loadSize)
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            // Resetting to initPage makes the observer treat the response as a fresh list and
            // replace the adapter data rather than append to it.
            mPage = initPage
            mViewModel.getNewsList(mPage, loadSize)
        }

        findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            mPage = initPage
            mViewModel.getNewsList(mPage, loadSize)
        }

        /**
         * 获取默认列表
         */
        mViewModel.mNewsListEvent.observe(this, Observer {
            when (it.status) {
                Status.ERROR, Status.FAIL -> showLoadErrorView()//加载失败显示错误页面
                Status.SUCCESS -> {
                    // After a successful first load mPage is 2, so later successes go to
                    // loadMoreData; a refresh sets it back to 1 so the data is replaced.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                }
                Status.LOADING -> {//显示刷新进度
                    // The swipe spinner is shown for first loads and refreshes, but left off while
                    // the adapter reports isLoading.
                    if (mAdapter == null || !mAdapter!!.isLoading) {
                        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                    }
                }
            }
        })
    }

    /**
     * 显示加载错误或无数据页面
     */
    private fun showLoadErrorView() {
        // A failed load-more is reported to the adapter; otherwise the refresh spinner is stopped.
        if (mAdapter != null && mAdapter!!.isLoading) {
            mAdapter!!.loadFail()
        } else {
            findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        }
        // The error page is shown only when nothing is listed yet, including when no adapter
        // exists; a failure after rows were loaded keeps them.
        if (mAdapter?.mData.isNullOrEmpty()) {
            findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
        }
    }

    private fun initData(data: List<News>?) {
        if (!data.isNullOrEmpty()) {
            findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            // The adapter and its load-more listener are created once; later refreshes reuse it
            // and replace its data.
            if (mAdapter == null) {
                mAdapter = NewsAdapter(this, data.toMutableList())
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                //init load more listener
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(this))
                mAdapter!!.setOnLoadMoreListener {
                    // mPage already points to the next unloaded page, because each successful load
                    // increments it.
                    mViewModel.getNewsList(mPage, loadSize)
                }
            } else {
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter!!.setNewData(data.toMutableList())
            }
            // After page 1 loads, mPage becomes 2 for the next load-more request.
            mPage++
        } else {
            // An empty first page shows the empty state with a message and icon, and mPage stays
            // at initPage.
            findViewById<StateLayout>(R.id.mStateLayout).emptyMessage("暂无新闻记录", R.mipmap.icon_empty)
        }
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
    }

    /**
     * mAdapter is non-null here because mPage passes initPage only after initData has built the
     * adapter. An empty page ends paging without advancing mPage.
     */
    private fun loadMoreData(data: List<News>?) {
        if (!data.isNullOrEmpty()) {
            mAdapter!!.addData(data.toMutableList())
            mAdapter!!.loadMoreSuccess()
            mPage++
        } else {
            //显示没有更多数据
            mAdapter!!.loadNoMoreData()
        }
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
    }
}
