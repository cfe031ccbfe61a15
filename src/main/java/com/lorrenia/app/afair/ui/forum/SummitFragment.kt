/*
 * Shows a paged list of Live items requested from ForumViewModel with the Summit type, 20 per
 * page. Requests come from refresh, error or empty clicks, the first observer setup and the
 * adapter's load-more callback, and every result returns through the mLiveList observer. The
 * shared mPage counter names the next page to request and, on success, decides whether the data
 * replaces the list or is appended.
 */
package com.lorrenia.app.afair.ui.forum

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.view.BaseFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Live
import kotlinx.android.synthetic.main.fragment_onlyrecycle.*

class SummitFragment : BaseFragment<ForumViewModel, ViewDataBinding>() {

    override val mViewModel: ForumViewModel by viewModels()
    private val initPage = 1
    // This is the next page to request. It starts at 1 and moves forward only after a non-empty
    // page arrives, so a failed or empty load is retried with the same number.
    private var mPage = initPage
    private val loadSize = 20
    private var mAdapter: SummitAdapter? = null



    override fun getMViewModelVariableId(): Int = -1

    override fun getLayoutId(): Int = R.layout.fragment_onlyrecycle

    override fun initDataAndView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Each reset puts mPage back to 1, so the next success goes through initData and replaces
        // the list.
        mRefreshLayout.setOnRefreshListener {
            mPage = initPage
            mViewModel.getLiveList(mPage, loadSize, ForumViewModel.Summit)
        }
        mStateLayout.setOnErrorClick {
            mPage = initPage
            mViewModel.getLiveList(mPage, loadSize, ForumViewModel.Summit)
        }
        mStateLayout.setOnEmptyClick {
            mPage = initPage
            mViewModel.getLiveList(mPage, loadSize, ForumViewModel.Summit)
        }
        initClickListener()
    }

    private fun initData(list: List<Live>?) {
        if (!list.isNullOrEmpty()) {
            mStateLayout.showContentView()
            // The adapter and its load-more listener are created only once. Later first-page
            // results, such as after a refresh, reuse it through setNewData.
            if (mAdapter == null) {
                mAdapter = SummitAdapter(mActivity, list.toMutableList())
                mRecyclerView.adapter = mAdapter
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
                //上拉加载
                mAdapter!!.setOnLoadMoreListener {
                    mViewModel.getLiveList(mPage, loadSize, ForumViewModel.Summit)
                }
            } else {
                mRecyclerView.adapter = mAdapter
                mAdapter!!.setNewData(list.toMutableList())
            }
            // After page 1 succeeds, mPage is 2, so load-more asks for page 2.
            mPage++
        } else {
            mStateLayout.emptyMessage("暂无直播", R.mipmap.icon_empty)
        }

        mRefreshLayout.isRefreshing = false
    }

    // This runs only when mPage is above 1, which happens only after initData has built the
    // adapter, so mAdapter is set here.
    private fun loadMoreData(list: List<Live>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter!!.addData(list.toMutableList())
            mAdapter!!.loadMoreSuccess()
            mPage++
        } else {
            // An empty page leaves mPage unchanged and stops further paging.
            mAdapter!!.loadNoMoreData()
        }
        mRefreshLayout.isRefreshing = false
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initViewObserver() {
        mViewModel.getLiveList(mPage, loadSize, ForumViewModel.Summit)
        mViewModel.mLiveList.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    mRefreshLayout.isRefreshing = true
                }
                Status.SUCCESS -> {
                    // For example, a refresh sets mPage to 1, so its result replaces the list,
                    // while load-more results arrive with mPage at 2 or more and are appended.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                    mRefreshLayout.isRefreshing = false
                }
                Status.FAIL, Status.ERROR -> {
                    mRefreshLayout.isRefreshing = false
                    mStateLayout.showErrorView()
                }
            }
        })
    }

    private fun initClickListener() {

    }

    companion object {
        const val TAG = "summint"
        /**
         * Stores the tag under the "tag" key in the arguments and returns the new fragment.
         */
        fun newInstance(tag: String) = SummitFragment().run {
            arguments = Bundle().apply {
                putString("tag", tag)
            }
            this
        }
    }

}
