/*
 * Shows one live channel's details and a paged list of its programs. The channel id and name come
 * from the intent extras. The view model is asked for the live record first, and each record that
 * arrives fills the header and requests the first page of programs. The programs observer sends
 * each successful result by the value of mPage: at initPage the list is replaced, otherwise the
 * results are appended. Every refresh or retry resets mPage to initPage, and each non-empty page
 * advances it, so a load-more request always asks for the next page.
 */
package com.lorrenia.app.afair.ui.live

import android.os.Build
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.adapter.SimpleLoadMoreView
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.model.Live
import com.lorrenia.app.afair.model.Programs
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener
import kotlinx.android.synthetic.main.activity_live.*

class LiveActivity : BaseActivity<LiveViewModel, ViewDataBinding>() {
    // Created on the first non-empty first page and reused after that; loadMoreData dereferences
    // it with !!, so it relies on initData having created it.
    private var mAdapter: ProgramsAdapter? = null
    // Holds the latest live record from the view model; the share dialog reads its name, brief and
    // id.
    internal var live: Live? = null
    internal val initPage = 1
    // Number of the next page to request; for example, once page 1 loads, it becomes 2, and the
    // next load-more asks for page 2.
    internal var mPage = initPage
    internal val loadSize = 20
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    override val mViewModel: LiveViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.activity_live
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun initDataAndView() {
        // Passed unchanged to every view model request, even when the extra is missing.
        val id = intent.getStringExtra("id")
        val name = intent.getStringExtra("name")
        RPToolbar.newBuilder(mToolbar as Toolbar)
                .setBackImgClickListener { this.onBackPressed() }
                .setBackIconIsShow(true)
                .setRightImgIsShow(true).setRightImgRes(R.mipmap.icon_share)
                .setToolBarTitle(name ?: "")
                .setRightImgClickListener {
                    showShareDialog()
                }
        mTitle.text = name
        // The empty and error retries and pull-to-refresh all reset to the first page, so their
        // results replace the list rather than being appended.
        mStateLayout.setOnEmptyClick {
            mPage = initPage
            mViewModel.getProgramsList(id,mPage,loadSize)
        }
        mStateLayout.setOnErrorClick {
            mPage = initPage
            mViewModel.getProgramsList(id,mPage,loadSize)
        }
        mRefreshLayout.setOnRefreshListener {
            mPage = initPage
            mViewModel.getProgramsList(id,mPage,loadSize)
        }
        // Programs are only requested once a non-null live record arrives; a null record just
        // stops the refresh spinner.
        mViewModel.getLive(id)
        mViewModel.live.observe(this, Observer {
            live =  it.data
            val data = it.data
            mRefreshLayout.isRefreshing = false
            if (data != null){
                mTitle.text = data.name
                mTvTitle.text = data.name
                desc.text = data.brief
                // Toggles the description between one line and full text
                packUp.click {
                    desc.isSingleLine = !desc.isSingleLine
                    if (desc.isSingleLine){
                        packUp.setImageResource(R.mipmap.icon_more_bs)
                    }else{
                        packUp.setImageResource(R.mipmap.icon_packup_b)
                    }
                }
                // Each new live emission restarts paging from page 1.
                mPage = initPage
                mViewModel.getProgramsList(id,mPage,loadSize)
            }
        })
        mViewModel.programsList.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    mRefreshLayout.isRefreshing = true
                }
                Status.FAIL, Status.ERROR -> {
                    mRefreshLayout.isRefreshing = false
                    showLoadErrorView()
                }
                Status.SUCCESS -> {
                    // When mPage is still initPage, the request was a first page (initial load,
                    // refresh or retry).
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                }
            }
        })
    }

    // A null or empty first page shows the empty state and leaves mPage unchanged; otherwise the
    // list is shown and mPage is advanced.
    private fun initData(list: List<Programs>?) {
        if (list == null || list.isEmpty()) {
            mStateLayout.emptyMessage("暂无直播记录",R.mipmap.icon_empty)
        } else {
            mStateLayout.showContentView()
            if (mAdapter == null) {
                mAdapter = ProgramsAdapter(this, list.toMutableList())
                mRecyclerView.adapter = mAdapter
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(this))
                // Uses the current mPage, which initData or loadMoreData has already advanced past
                // the last loaded page.
                mAdapter!!.setOnLoadMoreListener{
                    val id = intent.getStringExtra("id")
                    mViewModel.getProgramsList(id,mPage,loadSize)
                }
            } else {
                mRecyclerView.adapter = mAdapter
                // The existing adapter's contents are replaced by the new first page.
                mAdapter!!.setNewData(list.toMutableList())
            }
            mPage++
        }
        mRefreshLayout.isRefreshing = false
    }

    private fun loadMoreData(list: List<Programs>?) {
        if (list == null || list.isEmpty()) {
            // An empty page ends paging and does not advance mPage.
            mAdapter!!.loadNoMoreData()
        } else {
            mAdapter!!.addData(list.toMutableList())
            mAdapter!!.loadMoreSuccess()
            mPage++
        }
        mRefreshLayout.isRefreshing = false
    }

    // Handles both the FAIL and the ERROR status.
    private fun showLoadErrorView() {
        mRefreshLayout.isRefreshing = false
        mStateLayout.showErrorView()
    }

    private fun showShareDialog() {
        if (shareBottomSheetDialog == null) {
            // Built on the first tap and reused on later taps.
            shareBottomSheetDialog = ShareBottomSheetDialog(this, object : ShareListener {
                override fun shareWX() {
                }

                override fun sharePYQ() {
                }

                override fun shareQQ() {
                }

                override fun shareWeiBo() {
                }

                override fun shareCopyLink() {
                }

                override fun dismiss() {
                }
            })
        }
        live?.run {
            // Inside run, the title, brief and link id are read from the live record; the link is
            // the LIVE_SHARE prefix followed by the id.
            shareBottomSheetDialog!!.setContent(name,brief,H5Address.LIVE_SHARE+id,null)
            shareBottomSheetDialog!!.show()
        }

        shareBottomSheetDialog!!.show()
    }
}
