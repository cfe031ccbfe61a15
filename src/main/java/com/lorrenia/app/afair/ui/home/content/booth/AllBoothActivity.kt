/*
 * Shows an exhibition hall's booths as a paged list that a search word can narrow down. Every
 * request goes through getBoothList with the hall id, the page in mPage, a page size of 20 and the
 * current word. One observer on mViewModel.mBoothList handles all replies. A success counts as a
 * first page while mPage is still 1, which replaces the rows, and otherwise as a load-more, which
 * appends them; a non-empty page then moves mPage on. Pull-to-refresh, the error view's retry and
 * a new search all set mPage back to 1 before asking again, so they reload from the top.
 */
package com.lorrenia.app.afair.ui.home.content.booth

import android.view.inputmethod.EditorInfo
import android.widget.EditText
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
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.widget.RPToolbar

/**
 * 全部展台: every booth of an exhibition hall ("id"), paged, filtered by the name typed in the
 * search box.
 */
class AllBoothActivity : BaseActivity<AllBoothViewModel, ViewDataBinding>() {
    override val mViewModel: AllBoothViewModel by viewModels()
    private var mAdapter: AllBoothAdapter? = null
    /**
     * Pages are numbered from 1, and comparing mPage with this value is how a reply is told apart
     * as a first page or a load-more.
     */
    private val initPage = 1
    /**
     * The next page to request. It only advances after a non-empty page is shown, so a failed
     * or empty load retries the same page.
     */
    private var mPage = initPage
    /**
     * Rows asked for per page.
     */
    private val loadSize = 20
    /**
     * Hall id from the "id" extra; it stays empty if the extra is missing and is sent as it is.
     */
    private var mId = ""
    /**
     * Trimmed search word, empty until a search is made; it is kept for later refreshes and
     * load-mores so they stay filtered by it.
     */
    private var mKey = ""

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getLayoutId() = R.layout.activity_all_booth

    override fun getMViewModelVariableId() = -1

    override fun initDataAndView() {
        // The title comes from the "name" extra, falling back to 全部展台 when it is absent.
        RPToolbar.newBuilder(findViewById<Toolbar>(R.id.mToolbar))
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle(intent.getStringExtra("name") ?: "全部展台")
        mId = intent.getStringExtra("id") ?: ""
        // The keyboard's search key filters by name from the first page; an empty box lists all.
        findViewById<EditText>(R.id.mEtSearch).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mKey = v.text.toString().trim()
                mPage = initPage
                getBoothList()
            }
            // The action is reported as handled for every key, search or not.
            true
        }
        initRecyclerView()
    }

    private fun getBoothList() {
        mViewModel.getBoothList(mId, mPage, loadSize, mKey)
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        // The first request goes out before the observer below is attached; its reply still
        // arrives as long as mBoothList hands its latest value to a newly attached observer, as
        // LiveData does.
        getBoothList()
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            mPage = initPage
            getBoothList()
        }
        findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            mPage = initPage
            getBoothList()
        }
        mViewModel.mBoothList.observe(this, Observer {
            when (it.status) {
                // A failure leaves mPage unchanged, so the next try asks for the same page.
                Status.ERROR, Status.FAIL -> showLoadErrorView()
                Status.SUCCESS -> {
                    // Example: after a refresh mPage is 1, so a reply of 20 booths goes to
                    // initData and mPage becomes 2; the next reply, from a load-more of page 2, is
                    // appended by loadMoreData.
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                }
                Status.LOADING -> {
                    // A load-more shows its own footer, so the spinner is only for first pages.
                    if (mAdapter == null || !mAdapter!!.isLoading) {
                        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                    }
                }
            }
        })
    }

    private fun showLoadErrorView() {
        // If the adapter was busy loading more, the failure is shown on its footer through
        // loadFail; otherwise the failed request was a first page and only the pull spinner is
        // stopped.
        if (mAdapter != null && mAdapter!!.isLoading) {
            mAdapter!!.loadFail()
        } else {
            findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        }
        // Rows already shown stay; the error view only covers an empty list.
        if (mAdapter?.mData.isNullOrEmpty()) {
            findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
        }
    }

    private fun initData(data: List<Booth>?) {
        if (!data.isNullOrEmpty()) {
            findViewById<StateLayout>(R.id.mStateLayout).showContentView()
            if (mAdapter == null) {
                // The adapter is built once, from the first non-empty page, and its load-more
                // callback asks for whatever page mPage holds when it fires.
                mAdapter = AllBoothAdapter(this, data.toMutableList())
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(this))
                mAdapter!!.setOnLoadMoreListener { getBoothList() }
            } else {
                // Refreshes and new searches reuse the adapter and replace its rows with
                // setNewData instead of appending.
                findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
                mAdapter!!.setNewData(data.toMutableList())
            }
            mPage++
        } else {
            // An empty or null first page keeps mPage at 1 and switches the state layout to the
            // empty message.
            findViewById<StateLayout>(R.id.mStateLayout).emptyMessage("暂无展台", R.mipmap.icon_empty)
        }
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
    }

    private fun loadMoreData(data: List<Booth>?) {
        if (!data.isNullOrEmpty()) {
            // New rows go behind the ones already shown, and loadMoreSuccess closes this load-more
            // on the adapter.
            mAdapter!!.addData(data.toMutableList())
            mAdapter!!.loadMoreSuccess()
            mPage++
        } else {
            // An empty or null page is taken as the end of the list, and mPage stays where it is.
            mAdapter!!.loadNoMoreData()
        }
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
    }
}
