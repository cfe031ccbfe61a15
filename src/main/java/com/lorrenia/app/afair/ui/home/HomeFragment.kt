/*
 * Runs the home screen, which shows a banner carousel, a four-column hall grid, a booth list and a
 * news list. These load one after another through HomeViewModel's LiveData streams: each SUCCESS
 * handler starts the next request. Pull-to-refresh and the error or empty retry both restart the
 * chain at the banner. The swipe indicator stays on from the first LOADING until the news section
 * succeeds or any step fails. The adapters live in fields, so a recreated view reuses them instead
 * of starting empty.
 */
package com.lorrenia.app.afair.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.base.widget.statelayout.StateLayout
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.model.Banner
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.model.Hall
import com.lorrenia.app.afair.model.News
import com.lorrenia.app.afair.ui.home.content.booth.BoothAdapter
import com.lorrenia.app.afair.ui.home.content.hall.HallActivity
import com.lorrenia.app.afair.ui.search.SearchBoothActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.WXUtils

/**
 * Each adapter field stays null until its section first receives a non-empty list. After that,
 * later loads replace the adapter's data and do not build a new adapter.
 */
class HomeFragment : BaseFragment<HomeViewModel, ViewDataBinding>() {
    override val mViewModel: HomeViewModel by viewModels()
    private var exhibitionBoothAdapter: BoothAdapter? = null
    private var bannerHeaderView: BannerHeaderView? = null
    private var exhibitionHallAdapter: SmallHallAdapter? = null
    private var newsAdapter: NewsAdapter? = null
    /**
     * Runs each time the fragment's view is built. It swaps in a fresh banner view, gives each
     * RecyclerView its layout manager, reattaches the existing adapters and wires the click
     * handlers.
     */
    override fun initDataAndView() {
        requireView().findViewById<CardView>(R.id.banner).removeAllViews()
        // A recreated view stops the old banner's timer and shows the banners already loaded.
        bannerHeaderView?.destroy()
        bannerHeaderView = BannerHeaderView(mActivity)
        bannerHeaderView?.setPointsMBottom(mActivity.resources.getDimension(R.dimen.dp_8).toInt())
        bannerHeaderView?.setPointSelect(R.drawable.point_select_g)
        requireView().findViewById<CardView>(R.id.banner).addView(bannerHeaderView?.rootView)
        // On the first run mBanner has no value yet, so setBanner returns early and the banner
        // stays empty until the first SUCCESS arrives.
        setBanner(mViewModel.mBanner.value?.data)
        // With four columns, seven loaded halls plus the entry appended in setExhibitionHallList
        // make eight cells, which fill two full rows.
        requireView().findViewById<RecyclerView>(R.id.mRvPavilion).layoutManager = GridLayoutManager(mActivity, 4)
        requireView().findViewById<RecyclerView>(R.id.mRvExhibitionBooth).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.mRvNews).layoutManager = LinearLayoutManager(mActivity)
        // A recreated view gets the adapters built for the earlier one (null on the first run).
        requireView().findViewById<RecyclerView>(R.id.mRvPavilion).adapter = exhibitionHallAdapter
        requireView().findViewById<RecyclerView>(R.id.mRvExhibitionBooth).adapter = exhibitionBoothAdapter
        requireView().findViewById<RecyclerView>(R.id.mRvNews).adapter = newsAdapter
        initClickListener()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initViewObserver() {
        val viewModel = mViewModel
        // LiveData hands its latest value to an observer when it starts observing. A status set by
        // this call before the observe calls below is still delivered.
        viewModel.getBanner(HomeViewModel.HOME)
        // Retry restarts the whole chain from the banner. It shows the content view at once,
        // without waiting for the result.
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            viewModel.getBanner(HomeViewModel.HOME)
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
        }
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnEmptyClick {
            viewModel.getBanner(HomeViewModel.HOME)
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
        }
        // A refresh reloads all four sections, because each step's SUCCESS triggers the next one.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            viewModel.getBanner(HomeViewModel.HOME)
        }
        // Loads run in sequence: banner, halls, booths, then news.
        viewModel.mBanner.observe(this) {
            // FAIL and ERROR are handled the same way in every stage: the indicator stops and the
            // error view replaces the content. The later stages of the chain are then not
            // requested.
            when (it.status) {
                Status.LOADING -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                }

                Status.FAIL -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
                Status.ERROR -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
                // SUCCESS leaves the indicator running, because the chain continues with the hall
                // request.
                Status.SUCCESS -> {
                    setBanner(it.data)
                    viewModel.getHallList(1, 7)
                }
            }
        }
        viewModel.mHallListEvent.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                }

                Status.FAIL -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
                Status.ERROR -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
                Status.SUCCESS -> {
                    setExhibitionHallList(it.data?.toMutableList())
                    // The booth request starts only after halls succeed, so a hall failure leaves
                    // the booth and news lists showing their previous data.
                    viewModel.getBoothList(1, 5, true)
                }
            }
        }
        viewModel.mBoothList.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                }

                Status.FAIL -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
                Status.ERROR -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
                Status.SUCCESS -> {
                    setExhibitionBoothList(it.data?.toMutableList())
                    viewModel.getNewsList(1, 5)
                }
            }
        }
        viewModel.mNewsListEvent.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
                }

                Status.FAIL -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
                Status.ERROR -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                }
                Status.SUCCESS -> {
                    // This is the only SUCCESS branch that stops the refresh indicator, since news
                    // is the last step of the chain.
                    setNewsList(it.data?.toMutableList())
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                }
            }
        }
    }

    /**
     * A null or empty list changes nothing, so the list keeps its previous items. The first
     * non-empty list creates the adapter and attaches it; later lists go to setNewData.
     */
    private fun setNewsList(data: List<News>?) {
        if (data.isNullOrEmpty().not()) {
            if (newsAdapter == null) {
                newsAdapter = NewsAdapter(mActivity, data!!.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.mRvNews).adapter = newsAdapter
            } else {
                newsAdapter?.setNewData(data!!)
            }

        }

    }

    /**
     * Follows the same rules as setNewsList. A null or empty result keeps the booths already
     * shown, and only the first non-empty list builds and attaches the adapter.
     */
    fun setExhibitionBoothList(data: List<Booth>?) {
        if (data.isNullOrEmpty().not()) {
            if (exhibitionBoothAdapter == null) {
                exhibitionBoothAdapter = BoothAdapter(mActivity, data!!.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.mRvExhibitionBooth).adapter = exhibitionBoothAdapter
            } else {
                exhibitionBoothAdapter?.setNewData(data!!)
            }

        }

    }

    /**
     * Mutates the list it is given. The observer passes a copy made by toMutableList, so the
     * LiveData's own data is left unchanged.
     */
    fun setExhibitionHallList(data: MutableList<Hall>?) {
        if (data.isNullOrEmpty().not()) {
            // The !! holds because the check above rules out null. A fixed extra Hall is appended
            // after the loaded halls, so the grid always has one more cell than the server
            // returned.
            data!!.add(Hall(0, "", "", "", true))
            if (exhibitionHallAdapter == null) {
                // Copies the list again here. Later additions to data do not reach the adapter's
                // list.
                exhibitionHallAdapter = SmallHallAdapter(mActivity, data.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.mRvPavilion).adapter = exhibitionHallAdapter
            } else {
                exhibitionHallAdapter?.setNewData(data)
            }
        }
    }

    /**
     * A null list leaves the current banners in place. An empty list is still passed on to the
     * banner view.
     */
    fun setBanner(data: List<Banner>?) {
        data ?: return
        bannerHeaderView?.setData(data)
    }

    /**
     * Sets up navigation from the home shortcuts and the section headers. It also requests the
     * mini-program id that the mWeChat handler needs.
     */
    private fun initClickListener() {
        requireView().findViewById<TextView>(R.id.mIntroduce).click {
            // Opens the H5Address.INTRODUCE page in WebViewActivity, with the given text as the
            // title.
            WebViewActivity.startWebActivity(H5Address.INTRODUCE, mActivity, "展会介绍")
        }

        requireView().findViewById<TextView>(R.id.mDirectory).click {
            // This entry passes title and hint extras to SearchBoothActivity. The exhibitionBooth
            // header below opens the same activity without extras.
            val intent = Intent(mActivity, SearchBoothActivity::class.java)
            intent.putExtra("title", "展商名录")
            intent.putExtra("hint", "搜索展商")
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.mCalendar).click {
            WebViewActivity.startWebActivity(H5Address.CALENDAR, mActivity, "日程表")
        }

        requireView().findViewById<TextView>(R.id.mNews).click {
            startActivity(Intent(mActivity, NewsActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.morePavilion).click {
            startActivity(Intent(mActivity, HallActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.exhibitionBooth).click {
            startActivity(Intent(mActivity, SearchBoothActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.news).click {
            startActivity(Intent(mActivity, NewsActivity::class.java))
        }
        // Until the id request succeeds, this handler only shows a toast. On SUCCESS, the handler
        // below is registered on the same view.
        requireView().findViewById<TextView>(R.id.mWeChat).click {
            ToastUtils.showToast(mActivity, "当前功能尚未开放,敬请期待...")
        }
        mViewModel.getSmallId()
        mViewModel.mSmallId.observe(this) { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    requireView().findViewById<TextView>(R.id.mWeChat).click {
                        // A null or empty id falls back to the same toast. Otherwise the id is
                        // passed to WXUtils.openSmallApp.
                        if (!result.data?.id.isNullOrEmpty()) {
                            WXUtils.openSmallApp(mActivity, result.data!!.id, "")
                        } else {
                            ToastUtils.showToast(mActivity, "当前功能尚未开放,敬请期待...")
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Provides the base class with a LoadingDialog built on the host activity.
     */
    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(this.mActivity)
    }

    companion object {
        const val TAG = "home"
        /**
         * Stores the given tag in the arguments under the key "tag" before returning the new
         * fragment.
         */
        fun newInstance(tag: String): HomeFragment {
            val args = Bundle()
            args.putString("tag", tag)
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Destroys the banner view when the fragment itself is destroyed. This covers the last banner,
     * which initDataAndView only tears down when a new view replaces it.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerHeaderView?.destroy()
    }
}
