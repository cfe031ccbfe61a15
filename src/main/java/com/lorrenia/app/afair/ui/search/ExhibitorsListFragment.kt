/*
 * Shows the saved search history above a paged list of booths that is loaded with no search word.
 * The fragment shares its host activity's SearchViewModel, calls searchGoods with a null word and
 * reads the replies from mExhibitorsListResult; the result page reads mSearchGoodsResult instead.
 * History rows are rebuilt from SPUtils whenever they may have changed: on setup, after a clear or
 * a delete, and when the fragment is shown again. Tapping a saved word calls the host's
 * setInputText and showResultFragment with that word.
 */
package com.lorrenia.app.afair.ui.search

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.view.BaseFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.base.widget.statelayout.StateLayout
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.ui.home.content.booth.BoothAdapter
import com.lorrenia.app.afair.utils.SPUtils

/**
 * 搜索页: the search history and the plain booth list (searchGoods with no word), paged. It shares
 * the host activity's SearchViewModel.
 */
class ExhibitorsListFragment : BaseFragment<SearchViewModel, ViewDataBinding>() {

    companion object {
        /**
         * Puts the tag into the arguments bundle of a new fragment.
         */
        fun newInstance(tag: String): ExhibitorsListFragment {
            val b = Bundle()
            b.putString("tag", tag)
            val fragment = ExhibitorsListFragment()
            fragment.arguments = b
            return fragment
        }
    }

    /**
     * activityViewModels returns the instance owned by the host activity, so fragments in the same
     * activity share it.
     */
    override val mViewModel: SearchViewModel by activityViewModels()
    private var mAdapter: BoothAdapter? = null
    /**
     * Pages count from 1, and the observer checks mPage against this value to choose between
     * replacing and appending.
     */
    private val initPage = 1
    // The next page to request; it moves on only after a non-empty page arrives.
    private var mPage = initPage
    /**
     * Booths requested per page.
     */
    private val loadSize = 20

    override fun getLayoutId(): Int = R.layout.fragment_exhibitors_list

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
        // 清空搜索历史
        requireView().findViewById<TextView>(R.id.mTvClearHistory).click {
            // The history is rebuilt right after, so the rows match what SPUtils now holds.
            SPUtils.clearSearchWord()
            showHistory()
        }
        showHistory()
    }

    // 从结果页回来时刷新搜索历史
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) showHistory()
    }

    /**
     * 搜索历史：点词再搜索，× 删除该词
     */
    private fun showHistory() {
        // A null history is treated as empty, which hides the history section at the end of this
        // method.
        val words = SPUtils.getSaveSearchWord() ?: emptyList()
        val box = requireView().findViewById<LinearLayout>(R.id.mLlWords)
        // Old rows are removed first, because this method runs again after every change and would
        // otherwise add duplicate rows.
        box.removeAllViews()
        for (w in words) {
            // The row is inflated with attachToRoot false so it takes box's layout params, and is
            // then added to box by hand.
            val item = layoutInflater.inflate(R.layout.item_search_word, box, false)
            item.findViewById<TextView>(R.id.mTvWord).text = w.word
            item.findViewById<TextView>(R.id.mTvWord).click { search(w.word) }
            item.findViewById<ImageView>(R.id.mIvDelete).click {
                // Deleting one word rebuilds the whole list from storage instead of removing only
                // this row.
                SPUtils.deleteSearchWord(w.word)
                showHistory()
            }
            box.addView(item)
        }
        requireView().findViewById<View>(R.id.mLlHistory).visibility =
            if (words.isEmpty()) View.GONE else View.VISIBLE
    }

    // 两个宿主都有 setInputText / showResultFragment
    private fun search(word: String) {
        // If the host is neither of these activities, tapping a word has no effect.
        when (val host = mActivity) {
            is SearchBoothActivity -> {
                host.setInputText(word)
                host.showResultFragment(word)
            }
            is ExhibitorsListActivity -> {
                host.setInputText(word)
                host.showResultFragment(word)
            }
        }
    }

    override fun initViewObserver() {
        // The first page is requested before the observer is attached; its reply still gets
        // through as long as mExhibitorsListResult hands its latest value to a new observer, as
        // LiveData does.
        getBoothList()
        mViewModel.mExhibitorsListResult.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {
                when (it.status) {
                    Status.LOADING -> {
                        if (mAdapter?.isLoading != true) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                        }
                    }
                    Status.SUCCESS -> {
                        // Example: page 1 brings 20 booths, which replace the list, and mPage
                        // becomes 2; the next load-more asks for page 2, and its reply is
                        // appended.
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
        // The null word is what makes this the unfiltered list; the result page passes the typed
        // word instead.
        mViewModel.searchGoods(mPage, loadSize, null)
    }

    private fun showLoadErrorView() {
        // A failed load-more is reported on the adapter's footer; a failed first page only stops
        // the pull spinner.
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
                // The adapter is created once, from the first non-empty page, and its load-more
                // callback reads mPage when it fires.
                mAdapter = BoothAdapter(mActivity, list.toMutableList())
                recyclerView.adapter = mAdapter
                mAdapter?.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter?.setOnLoadMoreListener { getBoothList() }
            } else {
                // A later first page reuses the adapter and replaces its rows.
                recyclerView.adapter = mAdapter
                mAdapter?.setNewData(list.toMutableList())
            }
            mPage++
        } else {
            // An empty or null first page keeps mPage at 1 and shows the empty message.
            requireView().findViewById<StateLayout>(R.id.mStateLayout).emptyMessage("暂无展台", R.mipmap.icon_empty)
        }
    }

    private fun loadMoreData(list: List<Booth>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            // Only a non-empty page advances mPage; an empty or null one ends paging through
            // loadNoMoreData.
            mPage++
        } else {
            mAdapter?.loadNoMoreData()
        }
    }
}
