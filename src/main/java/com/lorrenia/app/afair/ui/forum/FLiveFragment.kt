/*
 * Shows a two-column, paged list of live entries, fetched 20 at a time through ForumViewModel.
 * initViewObserver sends the first request and then observes mLiveList. Each SUCCESS is routed by
 * mPage: at initPage it fills or replaces the adapter through initData, and otherwise it appends
 * through loadMoreData. mPage is the page the next request will ask for. Every path that restarts
 * the list resets mPage to initPage before calling getLiveList, and the two handlers advance it
 * only after a non-empty page arrives.
 */
package com.lorrenia.app.afair.ui.forum

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.view.BaseFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Live
import kotlinx.android.synthetic.main.fragment_onlyrecycle.*

class FLiveFragment : BaseFragment<ForumViewModel, ViewDataBinding>() {

    // Created on the first non-empty first page and reused after refreshes. loadMoreData
    // dereferences it with !!, which holds because mPage only leaves initPage after initData has
    // created it.
    private var mAdapter: FLiveAdapter? = null

    override val mViewModel by viewModels<ForumViewModel>()

    override fun getMViewModelVariableId(): Int = -1


    companion object {
        const val TAG = "live"
        fun newInstance(tag: String): FLiveFragment {
            val b = Bundle()
            b.putString("tag", tag)
            val fragment = FLiveFragment()
            fragment.arguments = b
            return fragment
        }
    }

    private val initPage = 1
    // Worked example: mPage starts at 1. The first 20 items arrive, initData shows them and mPage
    // becomes 2. A load-more asks for page 2, appends it and sets mPage to 3. A refresh resets
    // mPage to 1, so the next success replaces the data.
    private var mPage = initPage
    private val loadSize = 20

    override fun initDataAndView() {
        mRecyclerView.layoutManager = GridLayoutManager(mActivity, 2)

        // Refresh, error retry and empty retry all restart from page 1, so their result goes
        // through initData.
        mRefreshLayout.setOnRefreshListener {
            mPage = initPage
            mViewModel.getLiveList(mPage, loadSize, ForumViewModel.Live)
        }
        mStateLayout.setOnErrorClick {
            mPage = initPage
            mViewModel.getLiveList(mPage, loadSize, ForumViewModel.Live)
        }
        mStateLayout.setOnEmptyClick {
            mPage = initPage
            mViewModel.getLiveList(mPage, loadSize, ForumViewModel.Live)
        }

        initClickListener()
    }

    private fun initData(list: List<Live>?) {
        if (!list.isNullOrEmpty()) {
            mStateLayout.showContentView()

            if (mAdapter == null) {
                mAdapter = FLiveAdapter(mActivity, list.toMutableList())
                mRecyclerView.adapter = mAdapter

                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
                // The listener reads mPage when it fires, and by then the mPage++ below has moved
                // it past the first page.
                mAdapter!!.setOnLoadMoreListener({ mViewModel.getLiveList(mPage, loadSize, ForumViewModel.Live) })
            } else {
                mRecyclerView.adapter = mAdapter
                mAdapter!!.setNewData(list.toMutableList())
            }
            mPage++
        } else {
            // A null or empty first page leaves mPage at initPage, so a retry still goes through
            // initData.
            mStateLayout.emptyMessage("暂无直播",R.mipmap.icon_empty)
        }

        mRefreshLayout.isRefreshing = false
    }

    private fun loadMoreData(list: List<Live>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter!!.addData(list.toMutableList())
            mAdapter!!.loadMoreSuccess()
            mPage++
        } else {
            // An empty later page ends paging in the adapter and leaves mPage unchanged.
            mAdapter!!.loadNoMoreData()
        }

        mRefreshLayout.isRefreshing = false
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initViewObserver() {
        // The request is sent before observing, and its result arrives through mLiveList.
        mViewModel.getLiveList(mPage, loadSize, ForumViewModel.Live)

        mViewModel.mLiveList.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    // This runs for every request, load-more pages included, and each branch below
                    // clears the spinner.
                    mRefreshLayout.isRefreshing = true
                }

                Status.FAIL, Status.ERROR -> {
                    mRefreshLayout.isRefreshing = false
                    mStateLayout.showErrorView()
                }

                Status.SUCCESS -> {

                    // The choice rests on the page counter, not on which action triggered the
                    // request.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                    mRefreshLayout.isRefreshing = false
                }
            }
        })
    }

    private fun initClickListener() {}


    override fun getLayoutId(): Int = R.layout.fragment_onlyrecycle

}
