/*
 * Shows a paged list of followed booths in a recycler view, with pull-to-refresh and load-more.
 * Both the first visible moment and each refresh reset the page to initPage and ask the view model
 * for a page. A single observer on the list event then routes each result by the current page: a
 * first page builds or replaces the adapter, and later pages are appended. mPage advances only
 * after a non-empty page arrives, so it names the next page to request.
 */
package com.lorrenia.app.afair.ui.mine.collect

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
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.ui.home.content.booth.BoothAdapter

class AttentionBoothFragment :
    BaseLazyFragment<AttentionViewModel, ViewDataBinding>() {

    override val mViewModel: AttentionViewModel by viewModels()
    private var mAdapter: BoothAdapter? = null
    private val initPage = 1;
    /**
     * Current page number, starting at initPage; loadSize is the page size sent with every
     * request.
     */
    private var mPage = initPage
    private val loadSize = 20
    override fun getLayoutId(): Int {
        return R.layout.fragment_onlyrecycle
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initDataAndView() {
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).run {
            layoutManager = LinearLayoutManager(mActivity)

        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)
            .setOnRefreshListener {
                // A refresh restarts from the first page so the success result replaces the list
                // instead of appending to it.
                // A pending load-more is cancelled, so its late page is not taken as the first.
                mViewModel.mCompositeDisposable.clear()
                mPage = initPage
                setActivePositionList()
            }

    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }
    override fun initViewObserver() {
        mViewModel.mAttentionBoothListEvent.observe(this@AttentionBoothFragment, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // The top spinner is shown only when the adapter is not loading more, so a
                    // load-more keeps its footer without also spinning the top.
                    if (mAdapter?.isLoading != true)
                        view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true

                }
                Status.SUCCESS -> {
                    // After the first page succeeds mPage is 2, so a success at 2 is appended; a
                    // refresh sets it back to 1 before requesting.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                    view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                }

                Status.FAIL, Status.ERROR -> {
                    showLoadErrorView()
                }

                else -> {
                }
            }
        })
    }
    /**
     * 获取数据
     */
    private fun setActivePositionList() {
        mViewModel.getAttentionBoothList(mPage,loadSize);
    }

    /**
     * 错误处理
     */
    private fun showLoadErrorView(){
        // A failed load-more marks the footer as failed; otherwise the request was a first-page
        // load, so its spinner is stopped.
        if (mAdapter?.isLoading == true) {
            mAdapter?.loadFail()
        } else {
            view!!.findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        }
        // Covers both having no adapter yet and an adapter holding no rows; an error with rows on
        // screen keeps them visible.
        if (mAdapter?.mData.isNullOrEmpty()) {
            view!!.findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
        }
    }

    /**
     * 初始化数据
     */
    private fun initData(list: List<Booth>?) {
        if (list?.isNotEmpty() == true) {
            view!!.findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            // The adapter and its load-more hooks are created on the first non-empty page only;
            // the listener reads mPage when it fires, so it asks for whichever page is next.
            if (mAdapter == null) {
                mAdapter = BoothAdapter(mActivity,list.toMutableList())
                view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                //处理上拉加载
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter?.setOnLoadMoreListener { setActivePositionList() }
            } else {
                // On later first-page results the adapter and a new layout manager are attached
                // again, and then the rows are replaced.
                view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mActivity)
                mAdapter?.setNewData(list.toMutableList())
            }
            mPage++
        } else {
            // An empty first page shows the empty message and leaves mPage at initPage, so the
            // next request asks for the first page again.
            view!!.findViewById<StateLayout>(R.id.mStateLayout).emptyMessage("暂无收藏记录", R.mipmap.icon_empty)
        }

    }

    private fun loadMoreData(list: List<Booth>?) {
        if (list?.isNotEmpty() == true) {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()

            mPage++
        } else {
            // An empty later page ends load-more, and mPage is not advanced.
            mAdapter?.loadNoMoreData()
        }
    }

    override fun onFragmentVisibleToUser() {
    }

    override fun onFragmentFirstVisible() {
        // The first load runs when the fragment first becomes visible, from initPage.
        mPage = initPage
        setActivePositionList()
    }

}
