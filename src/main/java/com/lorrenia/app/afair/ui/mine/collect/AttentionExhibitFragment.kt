/*
 * Shows the user's followed exhibits in a two-column grid, loading them twenty at a time through
 * AttentionViewModel. Requests start from the first-visible hook, pull-to-refresh and the
 * adapter's load-more listener, all through setActivePositionList, and each one reads the shared
 * mPage. Results come back through the mAttentionExhibitListEvent observer, which either replaces
 * the list, appends to it, or shows an error or empty state. mPage is the only paging state: it is
 * reset to initPage before a fresh load and raised only after a non-empty page is shown, so it
 * names the next page to request.
 */
package com.lorrenia.app.afair.ui.mine.collect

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
import com.lorrenia.app.afair.ui.home.content.booth.ExhibitAdapter

class AttentionExhibitFragment : BaseLazyFragment<AttentionViewModel, ViewDataBinding>()  {
    override val mViewModel: AttentionViewModel by viewModels()

    /**
     * Built on the first non-empty first page and reused afterwards; while it is null, load-more
     * and its failure handling do not apply.
     */
    private var mAdapter: ExhibitAdapter? = null


    private val initPage = 1
    /**
     * Next page number to request; while it equals initPage, the next success is treated as a
     * first page.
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
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = GridLayoutManager(mActivity, 2)
        val mRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)

        mRefreshLayout.setOnRefreshListener {
            // A pull-to-refresh restarts from the first page so the success branch replaces the
            // list rather than appending.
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
        // The fragment is the lifecycle owner, so events are delivered only while it is started.
        mViewModel.mAttentionExhibitListEvent.observe(this, Observer { result->
           when(result.status){
               Status.LOADING->{
                   // The swipe spinner is shown for a first or refresh load; during a load-more
                   // the adapter's footer shows progress instead.
                   if (mAdapter==null || (mAdapter?.isLoading==false)){
                       val mRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)
                       mRefreshLayout.isRefreshing = true
                   }

               }
               Status.SUCCESS->{
                   // If a refresh has just set mPage to 1, the list is replaced; after two pages
                   // have loaded, mPage is 3 and the data is appended.
                   if (mPage == initPage){
                       initData(result.data)
                   }else{
                       loadMoreData(result.data)
                   }
                   val mRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)
                   mRefreshLayout.isRefreshing = false
               }
               Status.FAIL,
               Status.ERROR->{
                  showLoadErrorView()

               }
               else->{

               }
           }
        })
    }
    /**
     * mPage is read at call time, so callers must set it first; only the success handlers advance
     * it.
     */
    private fun setActivePositionList() {
        mViewModel.getAttentionExhibitList(mPage, loadSize)
    }

    /**
     * 加载失败
     */
    private fun showLoadErrorView() {
        // A failed load-more is reported on the adapter footer; otherwise a first or refresh load
        // failed and only the spinner is stopped.
        if (mAdapter != null && mAdapter?.isLoading!!) {
            mAdapter?.loadFail()
        } else {
            val mRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)

            mRefreshLayout.isRefreshing = false
        }

        // The full error view appears only when nothing is listed; items already shown stay
        // visible after a failure.
        if (mAdapter?.mData.isNullOrEmpty()){
            val mStateLayout = requireView().findViewById<StateLayout>(R.id.mStateLayout)
            mStateLayout.showErrorView()

        }
    }
    /**
     * @description 加载第一页数据
     */
    private fun initData(exhibits: List<Exhibits>?) {

        if (!exhibits.isNullOrEmpty()) {
            val mStateLayout = requireView().findViewById<StateLayout>(R.id.mStateLayout)
            mStateLayout.showContentView()
            // Load-more is wired once here and calls back with mPage already advanced.
            if (mAdapter == null) {
                mAdapter = ExhibitAdapter(mActivity, exhibits.toMutableList())
                val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                mRecyclerView.adapter = mAdapter
                val loadMoreView = SimpleLoadMoreView(mActivity)
                mAdapter!!.setLoadMoreView(loadMoreView)
                mAdapter!!.setOnLoadMoreListener { setActivePositionList() }
            } else {
                // After a refresh, the existing adapter is reattached with a new grid manager and
                // its data is replaced.
                val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                mRecyclerView.adapter = mAdapter
                mRecyclerView.layoutManager = GridLayoutManager(mActivity, 2)
                mAdapter!!.setNewData(exhibits.toMutableList())
            }
            // Raised only after data is shown, e.g. 1 becomes 2, so the next load-more asks for
            // page 2.
            mPage++
        } else {
            // An empty first page leaves mPage at initPage, so the next response is again handled
            // as a first page.
            val mStateLayout = requireView().findViewById<StateLayout>(R.id.mStateLayout)
            mStateLayout.emptyMessage("暂无收藏记录", R.mipmap.icon_empty)
        }
    }

    /**
     * @description 加载更多数据
     */
    private fun loadMoreData(exhibits: List<Exhibits>?) {
        if (!exhibits.isNullOrEmpty()) {
            mAdapter?.addData(exhibits.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        } else {
            // An empty later page marks the end of the list and leaves mPage unchanged.
            mAdapter?.loadNoMoreData()
        }

    }


    override fun onFragmentFirstVisible() {
        // The first visible load always starts at initPage.
        mPage = initPage
        setActivePositionList()
    }

    override fun onFragmentVisibleToUser() {

    }


}
