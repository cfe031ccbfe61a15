/*
 * Shows a banner image and a three-column, paged grid of exhibition halls, both loaded through
 * HomeViewModel. initDataAndView sets up the toolbar, requests the HALL banners and observes them,
 * then hands over to initRecyclerView. initRecyclerView requests page 1 and routes each list reply
 * by mPage. If mPage still equals initPage, the reply replaces the list; otherwise it is appended.
 * Each non-empty page advances mPage, so mPage always names the next page to request. Refresh and
 * error retry reset it to initPage.
 */
package com.lorrenia.app.afair.ui.home.content.hall


import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Hall
import com.lorrenia.app.afair.ui.home.HomeViewModel
import com.lorrenia.app.afair.utils.GlideUtils
import com.lorrenia.app.afair.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_hall.*

class HallActivity : BaseActivity<HomeViewModel, ViewDataBinding>() {
    private var mAdapter: ExhibitionHallAdapter? = null
    override val mViewModel: HomeViewModel by viewModels()
    // Pages are numbered from 1, and each request asks for up to loadSize (30) halls.
    val initPage = 1
    var mPage = initPage
    val loadSize = 30
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }
    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById<Toolbar>(R.id.mToolbar))
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle("农博会展馆")
        mViewModel.getBanner(HomeViewModel.HALL)
        mViewModel.mBanner.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        if (data.isNotEmpty()) {
                            // Only the first banner is shown, and a null first entry is skipped.
                            data[0]?.let {
                                val url = it.imageUrl ?: ""
                                GlideUtils.loadImage(this, url, imageView = mBannerIcon)
                            }
                        }

                    }

                }
                else -> {
                }
            }
        }
        initRecyclerView()
    }
    private fun initRecyclerView() {
        // Three items per row, scrolling vertically.
        val layoutManager = GridLayoutManager(this, 3).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        mRecyclerView.layoutManager = layoutManager
        mViewModel.getHallList(mPage, loadSize)
        mRefreshLayout.setOnRefreshListener {
            // Refresh and error retry both reset to the first page, so the reply goes to initData
            // and replaces the list. A pending load-more is cancelled, so its late page is not
            // taken as the first.
            mViewModel.mCompositeDisposable.clear()
            mPage = initPage
            mViewModel.getHallList(mPage, loadSize)
        }
        mStateLayout.setOnErrorClick {
            mPage = initPage
            mViewModel.getHallList(mPage, loadSize)
        }
        mViewModel.mHallListEvent.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    mRefreshLayout.isRefreshing = false
                    // Example: once page 1 succeeds, mPage becomes 2, so the next reply goes to
                    // loadMoreData. After a refresh, mPage is 1 again and the reply replaces the
                    // list.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                }
                // This spinner also shows while a load-more request runs, because that request
                // uses the same event.
                Status.LOADING -> mRefreshLayout.isRefreshing = true
                Status.FAIL -> {

                    mRefreshLayout.isRefreshing = false
                    // A failed load-more also switches the layout to the error view, not only a
                    // failed first page.
                    mStateLayout.showErrorView()
                }
                Status.ERROR -> {
                    mRefreshLayout.isRefreshing = false
                    mStateLayout.showErrorView()
                }
            }
        }
    }
    /**
     * 刷新数据
     */
    private fun initData(data: List<Hall>?) {
        // An empty first page shows the empty message and leaves mPage at 1, so the next request
        // asks for page 1 again.
        if (!data.isNullOrEmpty()) {
            mStateLayout.showContentView()
            // The adapter and its load-more listener are set up only once. The listener reads
            // mPage when it fires, so it always requests the current next page.
            if (mAdapter == null) {
                mAdapter = data.toMutableList().let {
                    ExhibitionHallAdapter(this@HallActivity, it)
                }
                mRecyclerView.adapter = mAdapter
                mAdapter!!.setOnLoadMoreListener {
                    mViewModel.getHallList(mPage, loadSize)
                }
            } else {
                mRecyclerView.adapter = mAdapter
                mAdapter!!.setNewData(data.toMutableList())
            }
            mPage++
        } else {
            mStateLayout.emptyMessage(
                "暂无展馆记录",
                R.mipmap.icon_empty
            )
        }
        mRefreshLayout.isRefreshing = false
    }
    /**
     * 加载更多数据
     */
    private fun loadMoreData(data: List<Hall>?) {
        if (!data.isNullOrEmpty()) {
            // mAdapter is non-null here because mPage only moves past initPage after initData has
            // created it.
            mAdapter!!.addData(data.toMutableList())
            mAdapter!!.loadMoreSuccess()
            mPage++
        } else {
            // An empty page marks the end of the list and does not advance mPage.
            mAdapter!!.loadNoMoreData()
        }
        mRefreshLayout.isRefreshing = false
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_hall
    }
}
