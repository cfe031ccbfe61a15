/*
 * Shows the user's exhibit browsing history as a single-column list, loaded page by page and split
 * into date groups. The first visible moment, a pull-to-refresh and the error or empty view clicks
 * all reset mPage to the first page and ask HistoryViewModel for it. Results come back through
 * mHistoryExhibitListEvent. The observer uses mPage to choose between replacing the list and
 * appending to it. mPage only advances after a non-empty page, so it must be reset before any
 * request that should replace the list.
 */
package com.lorrenia.app.afair.ui.mine.history

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.view.BaseLazyFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.TimeConvertUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Exhibits
import kotlinx.android.synthetic.main.fragment_history.*

class HistoryExhibitFragment : BaseLazyFragment<HistoryViewModel, ViewDataBinding>() {

    override val mViewModel: HistoryViewModel by viewModels()
    // Stays null until the first non-empty first page arrives, which is why most later calls go
    // through ?.
    private var mAdapter: AttentionExhibitAdapter? = null//适配器
    private val initPage = 1
    // Number of the next page to request. It is not advanced on an empty or failed result, so a
    // retry asks for the same page again.
    private var mPage = initPage
    // Page size sent to the server. The end of the list is detected by an empty page, not by
    // comparing against this size.
    private val loadSize = 20


    override fun initDataAndView() {
        mRecyclerView.layoutManager = GridLayoutManager(mActivity, 1)
        mRefreshLayout.setOnRefreshListener {
            // A pending load-more is cancelled, so its late page is not taken as the first.
            mViewModel.mCompositeDisposable.clear()
            // The reset must come before the request, since the observer reads mPage when the
            // result arrives to decide between replacing and appending.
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

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun initViewObserver() {
        mViewModel.mHistoryExhibitListEvent.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // For example, after page 1 succeeds mPage is 2, so the next successful result
                    // is appended by loadMoreData.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                    mRefreshLayout.isRefreshing = false
                }
                // Both outcomes are treated alike; the message and code carried by FAIL are not
                // shown.
                Status.ERROR, Status.FAIL -> {
                    showLoadErrorView()
                }
                Status.LOADING -> {
                    // During load-more the adapter's footer shows progress, so the refresh spinner
                    // stays off. With no adapter yet the check is true and the spinner shows.
                    if (mAdapter?.isLoading != true) {
                        mRefreshLayout.isRefreshing = true
                    }
                }
            }
        }
    }

    /**
     * 设置刷新数据
     */
    private fun setActivePositionList() {
        mViewModel.getHistoryExhibitList(mPage, loadSize)

    }

    /***************************************************获取数据****************************************************** */
    /**
     * 获取数据失败
     */
    private fun showLoadErrorView() {
        if (mAdapter?.isLoading == true) {
            mAdapter?.loadFail()
        } else {
            mRefreshLayout.isRefreshing = false
        }
        // True when there is no adapter, no data list, or an empty list. Rows already shown stay
        // visible after a failed page.
        if (mAdapter?.mData?.isEmpty() != false) {
            mStateLayout.showErrorView()
        }
    }

    /**
     * 初始化数据
     */
    private fun initData(data: MutableList<Exhibits>?) {
        // An empty first page leaves mPage at 1, so the empty-view click asks for page 1 again.
        if (data.isNullOrEmpty()) {
            mStateLayout.emptyMessage("暂无浏览记录", R.mipmap.icon_empty)
        } else {
            mStateLayout.showContentView()

            //新的Data集合
            val newData = mutableListOf<Exhibits>()
            // A header item (itemType 1) carrying that record's time is inserted before the first
            // record and wherever the formatted date differs from the previous record. For dates
            // A, A, B this gives header A, record, record, header B, record.
            for (index in data.indices) {
                if (index == 0) {
                    //日期分组头
                    newData.add(
                        Exhibits(
                            time = data[index].time,
                            itemType = 1
                        )
                    )
                    newData.add(data[index])
                } else {
                    //日期与上一条不同时插入分组头
                    if (TimeConvertUtils.getFormatTime(data[index].time * 1000) != TimeConvertUtils.getFormatTime(
                            data[index - 1].time * 1000
                        )
                    ) {
                        newData.add(
                            Exhibits(
                                time = data[index].time,
                                itemType = 1
                            )
                        )
                    }
                    newData.add(data[index])
                }
            }

            // The load-more listener is installed only once. It requests whatever mPage holds at
            // that time, which is already 2 after the first page.
            if (mAdapter == null) {
                mAdapter = AttentionExhibitAdapter(mActivity, newData.toMutableList())
                mRecyclerView.adapter = mAdapter
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
                //设置加载更多
                mAdapter!!.setOnLoadMoreListener {
                    setActivePositionList()
                }
            } else {
                // On later first-page loads the existing adapter is reattached with a fresh layout
                // manager and its data is replaced.
                mRecyclerView.adapter = mAdapter
                mRecyclerView.layoutManager = GridLayoutManager(mActivity, 1)
                mAdapter!!.setNewData(newData.toMutableList())
            }
            // Moves past the first page, so the next success is routed to loadMoreData.
            mPage++
        }
    }

    /**
     * 加载更多数据
     */
    private fun loadMoreData(data: MutableList<Exhibits>?) {
        if (data.isNullOrEmpty()) {
            // An empty page stops further loading and leaves mPage unchanged.
            mAdapter?.loadNoMoreData()
        } else {
            // The adapter adds a date header where the page starts on a new day; within the page
            // one goes wherever the date differs from the record before, as on the first page.
            val newData = mutableListOf<Exhibits>()
            for (index in data.indices) {
                if (index > 0 && TimeConvertUtils.getFormatTime(data[index].time * 1000) != TimeConvertUtils.getFormatTime(data[index - 1].time * 1000)) {
                    newData.add(Exhibits(time = data[index].time, itemType = 1))
                }
                newData.add(data[index])
            }
            // Rows are appended first, then the footer is told loading succeeded.
            mAdapter?.addData(newData)
            mAdapter?.loadMoreSuccess()
            mPage++
        }
    }

    // The first load happens here rather than when the view is created.
    override fun onFragmentFirstVisible() {
        mPage = initPage
        setActivePositionList()
    }

    override fun onFragmentVisibleToUser() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_history
    }

    override fun getMViewModelVariableId(): Int = -1

}
