/*
 * Shows one sub-pavilion screen: a toolbar with a share button, a header that switches between a
 * video cover and an image banner, a list of signed brands and the first five booths. Data loads
 * in a fixed chain. The pavilion info request runs first, its success triggers the brand request,
 * and that success triggers the booth request. The initial load, pull-to-refresh and the
 * error-view retry all restart that chain with the same id. The subPavilionInfo field, set from
 * every info emission, is what the share dialog reads.
 */
package com.lorrenia.app.afair.ui.home.content.sub

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.base.widget.statelayout.StateLayout
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.model.Banner
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.model.Hall
import com.lorrenia.app.afair.model.SubPavilionInfo
import com.lorrenia.app.afair.player.VideoPlayerActivity
import com.lorrenia.app.afair.ui.home.BannerHeaderView
import com.lorrenia.app.afair.ui.home.content.booth.AllBoothActivity
import com.lorrenia.app.afair.ui.home.content.booth.BoothAdapter
import com.lorrenia.app.afair.ui.home.content.brand.BrandAdapter
import com.lorrenia.app.afair.utils.GlideUtils
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener

class SubActivity : BaseActivity<SubViewModel, ViewDataBinding>() {
    override val mViewModel: SubViewModel by viewModels()
    /**
     * Created once in initDataAndView. setBanner feeds it data after each successful info load.
     */
    private var bannerHeaderView: BannerHeaderView? = null
    /**
     * Kept across refreshes and reused when booths arrive. An empty booth result replaces it with
     * a fresh empty adapter.
     */
    private var mAdapter: BoothAdapter? = null
    /**
     * Built on the first share tap and reused for later taps.
     */
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_sub_pavilion
    }

    /**
     * Setting window.statusBarColor needs API 21, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        // A missing "name" extra becomes an empty title and name text.
        val name = intent.getStringExtra("name")

        RPToolbar.newBuilder(findViewById(R.id.mToolbar))
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setRightImgIsShow(true)
            .setBackImgRes(R.mipmap.icon_back_w)
            .setToolBarTitleColor(Color.WHITE)
            .setToolBarTitle(name ?: "")
            .setRightImgRes(R.mipmap.icon_share_w)
            .setRightImgClickListener { showShareDialog() }

        // Clearing the container first means only this header view sits in it.
        findViewById<FrameLayout>(R.id.banner).removeAllViews()
        bannerHeaderView = BannerHeaderView(this)
        bannerHeaderView?.setPoints(false)
        findViewById<FrameLayout>(R.id.banner).addView(bannerHeaderView?.rootView)


        findViewById<View>(R.id.mToolbar)
            .setBackgroundColor(Color.parseColor("#14C287"))
        window.statusBarColor = Color.parseColor("#14C287")

        // A missing "id" extra is sent to every view-model call as "".
        val id = intent.getStringExtra("id")
        findViewById<TextView>(R.id.mName).text = name ?: ""
        findViewById<RecyclerView>(R.id.mRvExhibitionBooth).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mRvBrand).layoutManager = LinearLayoutManager(this)
        initRecyclerView(id)

        // Opens the full booth list with the same name and id extras this screen received.
        findViewById<TextView>(R.id.exhibitionBooth).click {
            val intent = Intent(this, AllBoothActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("id", id)
            startActivity(intent)
        }
    }

    /**
     * Every listener callback is empty, so choosing a share target runs no code here. The dialog
     * opens only when subPavilionInfo is non-null, so tapping share before info has loaded does
     * nothing.
     */
    private fun showShareDialog() {
        if (shareBottomSheetDialog == null){
            shareBottomSheetDialog = ShareBottomSheetDialog(this, object : ShareListener {
                override fun dismiss() {

                }

                override fun shareCopyLink() {

                }

                override fun sharePYQ() {

                }

                override fun shareWX() {

                }

                override fun shareWeiBo() {

                }

                override fun shareQQ() {

                }
            })
        }
        // The shared link is H5Address.HALLS with the pavilion id appended. If an emission carries
        // null data, the field becomes null again and sharing stops working until a later success.
        if (subPavilionInfo != null){
            shareBottomSheetDialog!!.setContent(
                subPavilionInfo!!.name,subPavilionInfo!!.brief,
                H5Address.HALLS + subPavilionInfo!!.id, null)

            shareBottomSheetDialog!!.show()
        }
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    private fun initRecyclerView(id: String?) {
        with(mViewModel) {
            // Starts the chain on screen start. Its success leads to brands, and brand success
            // leads to booths.
            getSubPavilionInfo(id ?: "")//获取分馆信息
            findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
                getSubPavilionInfo(id ?: "")//获取分馆信息
            }
            // The retry from the error view restarts the whole chain, not just the step that
            // failed.
            findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
                getSubPavilionInfo(id ?: "")//获取分馆信息
            }
            mSubPavilionInfo.observe(this@SubActivity) {
                // This runs for every status, including LOADING and failures, before the status is
                // checked.
                subPavilionInfo = it.data
                when (it.status) {
                    // Only this step turns the spinner on. It stays on through the brand and booth
                    // steps.
                    Status.LOADING -> {
                        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =
                            true
                    }
                    Status.FAIL, Status.ERROR -> {
                        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =
                            false
                        findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                    }
                    // Success does not stop the spinner. It keeps spinning until the booth list is
                    // set or a later step fails.
                    Status.SUCCESS -> {
                        setSubPavilionInfo(it.data)
                        getBrandList(id ?: "")//获取签约品牌
                    }
                }
            }

            // There is no LOADING branch. Failure here shows the error view even though the
            // pavilion info already displayed.
            mBrand.observe(this@SubActivity) {
                when (it.status) {
                    Status.FAIL, Status.ERROR -> {
                        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =false
                        findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                    }
                    Status.SUCCESS ->{
                        setBrand(it.data)
                        // Asks for page 1 with 5 items. The rest is reachable through the
                        // exhibitionBooth link.
                        getBoothList(id ?: "", 1, 5)//获取品牌展台的前五条数据
                    }
                    else -> {}
                }
            }

            // Last link of the chain. Success ends the refresh inside setExhibitionBoothList.
            mBoothList.observe(this@SubActivity) {
                when (it.status) {
                    Status.FAIL, Status.ERROR -> {
                        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =false
                        findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                    }
                    Status.SUCCESS ->{
                        setExhibitionBoothList(it.data)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Read by showShareDialog and overwritten on each info emission.
     */
    private var subPavilionInfo: SubPavilionInfo? = null
    /**
     * Null data leaves the screen as it was. Each success rebinds the texts and reattaches the
     * click listeners.
     */
    fun setSubPavilionInfo(data: SubPavilionInfo?) {
        data?.let { info ->
            GlideUtils.loadRoundImage(this, info.videoCoverUrl ?: "", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg,0, findViewById(R.id.cover))
            findViewById<TextView>(R.id.mName).text = info.name ?: ""
            findViewById<TextView>(R.id.mTvDesc).text = info.brief ?: ""

            findViewById<TextView>(R.id.mTvSeTitle).text = info.area + "品牌馆"
            // Starts the player with the cover, video URL and name from this emission's info.
            findViewById<ImageView>(R.id.play).click {

                val intent = Intent(this, VideoPlayerActivity::class.java)
                intent.putExtra("coverUrl", info.videoCoverUrl)
                intent.putExtra("videoUrl", info.videoUrl)
                intent.putExtra("title", info.name)
                startActivity(intent)
            }
            val bannerList = info.bannerList
            // The video/image toggles, the image count and the banner are set up only when at
            // least one banner URL exists.
            if (!bannerList.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.select).visibility = View.VISIBLE
                findViewById<TextView>(R.id.imgnum).visibility = View.VISIBLE
                // With three URLs the label reads "共3张".
                findViewById<TextView>(R.id.imgnum).text = "共" + bannerList.size + "张"
                // Shows the video frame and hides the banner. It makes this button white text with
                // the btn_check_video background and the image button black text with the
                // btn_check_imgs background. The selectImgs handler below mirrors this exactly.
                findViewById<TextView>(R.id.selectVideo).click {
                    findViewById<FrameLayout>(R.id.video).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.banner).visibility = View.GONE
                    findViewById<TextView>(R.id.selectVideo).setTextColor(Color.WHITE)
                    findViewById<TextView>(R.id.selectImgs).setTextColor(Color.BLACK)
                    findViewById<TextView>(R.id.selectVideo).background =
                        resources.getDrawable(R.drawable.btn_check_video)
                    findViewById<TextView>(R.id.selectImgs).background =
                        resources.getDrawable(R.drawable.btn_check_imgs)
                }

                findViewById<TextView>(R.id.selectImgs).click {
                    findViewById<FrameLayout>(R.id.video).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.banner).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.selectVideo).setTextColor(Color.BLACK)
                    findViewById<TextView>(R.id.selectImgs).setTextColor(Color.WHITE)
                    findViewById<TextView>(R.id.selectVideo).background =
                        resources.getDrawable(R.drawable.btn_check_imgs)
                    findViewById<TextView>(R.id.selectImgs).background =
                        resources.getDrawable(R.drawable.btn_check_video)
                }
                setBanner(info.bannerList)
            }
        }
    }

    /**
     * Wraps each URL in a Banner with "" and null for the other fields and its list index as the
     * last argument. For example, ["a","b"] becomes Banner("", "a", null, 0) and Banner("", "b",
     * null, 1). A null list leaves the header untouched.
     */
    private fun setBanner(list: List<String>?) {
        list?.let {
            val mList = ArrayList<Banner>()
            for (i in list.indices) {
                mList.add(Banner("", list[i], null, i))
            }
            bannerHeaderView?.setData(mList)
        }
    }
    private var mBrandAdapter: BrandAdapter? = null
    /**
     * A null or empty list changes nothing, including the state layout. Only a non-empty list
     * switches the state layout to content.
     */
    fun setBrand(list: List<Hall>?) {
        list?.let {
            if (list.isNotEmpty()) {
                findViewById<StateLayout>(R.id.mStateLayout).showContentView()
                // The adapter is created once. Later loads reattach it and replace its data with a
                // copy of the list.
                if (mBrandAdapter == null) {
                    mBrandAdapter = BrandAdapter(this, list.toMutableList())
                    findViewById<RecyclerView>(R.id.mRvBrand).adapter = mBrandAdapter
                } else {
                    findViewById<RecyclerView>(R.id.mRvBrand).adapter = mBrandAdapter
                    mBrandAdapter!!.setNewData(list.toMutableList())
                }
            }
        }
    }

    /**
     * A non-empty list is bound like the brand list: create the adapter once, then replace its
     * data on later loads.
     */
    private fun setExhibitionBoothList(list : List <Booth>?) {
        if (!list.isNullOrEmpty()) {
            if (mAdapter == null) {
                mAdapter = BoothAdapter(this, list.toMutableList())
                findViewById<RecyclerView>(R.id.mRvExhibitionBooth).adapter = mAdapter
            } else {
                findViewById<RecyclerView>(R.id.mRvExhibitionBooth).adapter = mAdapter
                mAdapter!!.setNewData(list.toMutableList())
            }
        } else {
            // An empty or null result drops the old adapter for a new empty one. It then shows an
            // inflated empty view whose message reads "暂无展台数据" (no booth data).
            val mEmpty: MutableList<Booth> = ArrayList()
            mAdapter = BoothAdapter(this, mEmpty)
            findViewById<RecyclerView>(R.id.mRvExhibitionBooth).adapter = mAdapter
            val emptyView: View = View.inflate(this, R.layout.layout_state_empty, null)
            emptyView.findViewById<TextView>(R.id.textView_state_layout_info_message).text = "暂无展台数据"
            emptyView.findViewById<ImageView>(R.id.imageView_state_layout_info).setImageResource(R.mipmap.icon_empty)
            mAdapter?.showEmptyView(emptyView, false)
        }
        // Runs for empty and non-empty results alike, ending the refresh spinner started by the
        // info request's LOADING state.
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =
            false
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }
}
