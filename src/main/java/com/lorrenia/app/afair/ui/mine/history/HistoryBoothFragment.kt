/*
 * Shows a paged list of viewed booths, inserting a time header item (itemType 1) wherever the
 * formatted view time changes between neighbours. Requests go through the view model with the
 * current page and a page size of 20. One observer on mHistoryBoothListEvent routes each result:
 * on page 1 it replaces the list, and otherwise it appends. mPage is the shared cursor: refresh,
 * retry and first visibility reset it to 1, and each non-empty page advances it.
 */
package com.lorrenia.app.afair.ui.mine.history

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.view.BaseLazyFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.TimeConvertUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Booth
import kotlinx.android.synthetic.main.fragment_history.*

class HistoryBoothFragment : BaseLazyFragment<HistoryViewModel, ViewDataBinding>() {

    override val mViewModel: HistoryViewModel by viewModels()

    // Stays null until the first page returns data, then is reused. The LOADING and error branches
    // treat null as not loading more.
    private var mAdapter: ActivePositionAdapter? = null

    private val initPage = 1
    // Page to request next. Only resets and non-empty successes change it, so an empty or failed
    // page is requested again on retry.
    private var mPage = initPage
    private val loadSize = 20

    override fun getLayoutId(): Int = R.layout.fragment_history

    override fun initDataAndView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)

        mRefreshLayout.setOnRefreshListener {
            // A pending load-more is cancelled, so its late page is not taken as the first.
            mViewModel.mCompositeDisposable.clear()
            mPage = initPage
            setActivePositionList()
        }

        mStateLayout.setOnErrorClick {
            mPage = initPage
            setActivePositionList()
        }

        mStateLayout.setOnEmptyClick {
            mPage = initPage
            setActivePositionList()
        }
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun getMViewModelVariableId(): Int = -1

    override fun onFragmentFirstVisible() {
        mPage = initPage
        setActivePositionList()
    }

    override fun onFragmentVisibleToUser() {

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun initViewObserver() {
        mViewModel.mHistoryBoothListEvent.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    mAdapter?.let {
                        // While a load-more runs, the adapter's footer shows progress, so the
                        // refresh spinner is turned on only for other loads.
                        if (!it.isLoading) {
                            mRefreshLayout.isRefreshing = true
                        }
                    } ?: let {
                        mRefreshLayout.isRefreshing = true
                    }
                }
                Status.SUCCESS -> {
                    // mPage stays 1 until a first page returns data. After that it is 2, so every
                    // later result is appended.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }

                    mRefreshLayout.isRefreshing = false
                }
                // FAIL and ERROR are handled alike.
                Status.FAIL, Status.ERROR -> {
                    showLoadErrorView()
                }
            }
        })
    }

    /**
     * 加载请求
     */
    private fun setActivePositionList() {
        mViewModel.getHistoryBoothList(mPage, loadSize)
    }

    /**
     * 显示请求错误
     */
    private fun showLoadErrorView(){
        // A failed load-more is reported on the adapter's footer. Otherwise the refresh spinner is
        // stopped.
        mAdapter?.let {
            if (it.isLoading) {
                mAdapter?.loadFail()
            } else {
                mRefreshLayout.isRefreshing = false
            }
        } ?: let {
            mRefreshLayout.isRefreshing = false
        }

        //列表没有数据时才显示错误界面
        if (mAdapter?.mData.isNullOrEmpty()) {
            mStateLayout.showErrorView()
        }
    }

    /**
     * 初始化列表数据
     */
    private fun initData(mBooths: List<Booth>?){
        if (!mBooths.isNullOrEmpty()){
            mStateLayout.showContentView()

            val mData = arrayListOf<Booth>()//按日期分组后的数据集合
            // Example: views A and B with the same formatted time, then C with a different one,
            // give header(A), A, B, header(C), C. The first item always gets a header.
            for ((index,booth) in mBooths.withIndex()){
                if (index == 0){
                    //按照时间进行分割
                    mData.add(Booth(viewTime = booth.viewTime, itemType = 1))
                    mData.add(booth)
                }else{
                    // viewTime is scaled by 1000 before formatting, and only the formatted strings
                    // are compared.
                    if (TimeConvertUtils.getFormatTime(booth.viewTime * 1000L)
                        != TimeConvertUtils.getFormatTime(mBooths[index-1].viewTime * 1000L)){
                        mData.add(Booth(viewTime = booth.viewTime, itemType = 1))
                    }
                    mData.add(booth)
                }
            }
            if (mAdapter == null){
                mAdapter = ActivePositionAdapter(
                    mActivity,
                    mData.toMutableList()
                )
                mRecyclerView.adapter = mAdapter
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(mActivity))
                // Registered once, when the adapter is created. It requests whatever mPage holds,
                // which is already past the last loaded page.
                mAdapter?.setOnLoadMoreListener {
                    //加载更多
                    setActivePositionList()
                }
            }else{
                mRecyclerView.adapter = mAdapter
                mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
                mAdapter?.setNewData(mData.toMutableList())
            }
            mPage += 1
        }else{
            // An empty first page shows the empty state without advancing mPage.
            mStateLayout.emptyMessage("暂无浏览记录",R.mipmap.icon_empty)
        }
    }

    private fun loadMoreData(mBooths: List<Booth>?) {
        if (!mBooths.isNullOrEmpty()){
            // The adapter adds a time header where the page starts on a new day; within the page
            // one goes wherever the time differs from the item before, as initData does.
            val mData = arrayListOf<Booth>()
            for ((index, booth) in mBooths.withIndex()) {
                if (index > 0 && TimeConvertUtils.getFormatTime(booth.viewTime * 1000L) != TimeConvertUtils.getFormatTime(mBooths[index - 1].viewTime * 1000L)) {
                    mData.add(Booth(viewTime = booth.viewTime, itemType = 1))
                }
                mData.add(booth)
            }
            mAdapter?.addData(mData)

            mAdapter?.loadMoreSuccess()
            mPage ++
        }else{
            // An empty later page ends paging and leaves mPage unchanged.
            mAdapter?.loadNoMoreData()
        }
    }

}
