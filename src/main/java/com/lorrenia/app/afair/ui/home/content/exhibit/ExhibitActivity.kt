/*
 * Shows one exhibit's details, loaded by the "id" and "name" Intent extras, and lets the user
 * refresh, mark interest, open the booth, share the exhibit and ask for booth contacts.
 * initDataAndView registers with EventBus, builds the toolbar and banner, starts the first
 * getExhibits call and observes the view model's exhibits and mCollect LiveData; mLinker is
 * observed later, on the first contact request. exhibitsInfo holds the latest loaded exhibit, and
 * the collect and share actions read it. Saved user info from SPUtils decides whether the bottom
 * bar shows and which dialog the contact button opens. A RefreshUserInfoEvent re-checks the bottom
 * bar, and onDestroy undoes the EventBus registration.
 */
package com.lorrenia.app.afair.ui.home.content.exhibit

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.model.Banner
import com.lorrenia.app.afair.model.Exhibits
import com.lorrenia.app.afair.model.UserInfo
import com.lorrenia.app.afair.model.event.RefreshUserInfoEvent
import com.lorrenia.app.afair.ui.account.SelectAccountActivity
import com.lorrenia.app.afair.ui.home.BannerHeaderView
import com.lorrenia.app.afair.ui.home.content.booth.BoothDetailsActivity
import com.lorrenia.app.afair.ui.mine.buyeradmin.BuyerAdminPostActivity
import com.lorrenia.app.afair.ui.mine.buyeradmin.BuyerAdminStateActivity
import com.lorrenia.app.afair.ui.webview.PhotoBrowserActivity
import com.lorrenia.app.afair.utils.GlideUtils
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.CompanyDialog
import com.lorrenia.app.afair.widget.LinkingBottomSheetDialog
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener
import com.zyp.cardview.YcCardView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 展品详情页
 */
class ExhibitActivity : BaseActivity<ExhibitViewModel, ViewDataBinding>() {

    /**
     * Scoped to this activity by viewModels(), so it keeps its LiveData across configuration
     * changes.
     */
    override val mViewModel: ExhibitViewModel by viewModels()

    /**
     * Created in initDataAndView and put into the banner container; setBanner feeds it and
     * onDestroy calls destroy on it.
     */
    private var bannerHeaderView: BannerHeaderView? = null

    /**
     * Set on each exhibits emission and null until the first one; the collect click checks it, and
     * the mCollect observer writes the new isFavorite back into it.
     */
    var exhibitsInfo: Exhibits? = null

    /**
     * Created on the first contact request and reused for later ones.
     */
    private var linkingBottomSheetDialog: LinkingBottomSheetDialog? = null

    /**
     * 创建更多分享的dialog
     */
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    /**
     * 企业认证dialog
     */
    private var mCompanyDialog: CompanyDialog? = null

    /**
     * Fills the base class's mLoadingDialog with a LoadingDialog bound to this activity.
     */
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exhibit
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initDataAndView() {
        // Needed for onLoginSuccess to receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        val id = intent.getStringExtra("id")
        val name = intent.getStringExtra("name")
        val mTitle = findViewById<TextView>(R.id.mTitle)
        val toolbar = findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(toolbar)
            .setBackImgClickListener {
                this.onBackPressed()
            }
            .setBackIconIsShow(true)
            .setRightImgIsShow(true)
            .setRightImgRes(R.mipmap.icon_share)
            .setToolBarTitle(name?:"")
            .setRightImgClickListener {
                showShareDialog()
            }
        // Clearing the container first leaves exactly one banner header in it, even if this setup
        // runs again.
        findViewById<FrameLayout>(R.id.banner).removeAllViews()
        bannerHeaderView = BannerHeaderView(this)
        findViewById<FrameLayout>(R.id.banner).addView(bannerHeaderView?.rootView)
        mTitle.text = name
        // Pull-to-refresh repeats the same request; the exhibits observer then stops the spinner.
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            mViewModel.getExhibits(id!!)
        }
        mViewModel.getExhibits(id!!)
        // Runs before any exhibit data arrives, so it depends only on the saved user info.
        setBottomVisibility()
        // Each emission rebinds every view and sets the click listeners again, so they capture the
        // newest exhibit.
        mViewModel.exhibits.observe(this, Observer {
            exhibitsInfo = it.data
            val data = it.data
            // The spinner stops on every emission, including one whose data is null.
            findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
            data?.let {
                // A null or empty list leaves the banner as it was.
                if (!it.bannerList.isNullOrEmpty()) {
                    setBanner(data.bannerList)
                }
                findViewById<TextView>(R.id.mTitle).text = it.name
                findViewById<TextView>(R.id.mTvTitle).text = it.name
                // A null price shows a fixed price-on-request text instead.
                findViewById<TextView>(R.id.money).text = it.price ?: "价格面议"
                findViewById<TextView>(R.id.address).text = it.area
                findViewById<TextView>(R.id.desc).text = it.detail
                GlideUtils.loadImage(
                    this,
                    it.detailImageUrl ?: "",
                    R.drawable.pay_unclick_bg,
                    R.drawable.pay_unclick_bg,
                    findViewById<ImageView>(R.id.img)
                )
                // Tapping the image opens PhotoBrowserActivity with a one-item list at index 0;
                // with no URL, no click listener is set here.
                it.detailImageUrl?.let {
                    val intent = Intent(this, PhotoBrowserActivity::class.java)
                    val urls = ArrayList<String>()
                    urls.add(it)
                    intent.putStringArrayListExtra("imageUrls", urls)
                    intent.putExtra("current", 0)
                    findViewById<ImageView>(R.id.img).click {
                        startActivity(intent)
                    }
                }
                findViewById<YcCardView>(R.id.mBooth).click {
                    val intent = Intent(this, BoothDetailsActivity::class.java)
                    intent.putExtra("id", data.boothId)
                    intent.putExtra("name", data.boothName)
                    startActivity(intent)
                }
                GlideUtils.loadImage(
                    this,
                    it.boothLogo ?: "",
                    R.drawable.pay_unclick_bg,
                    R.drawable.pay_unclick_bg,
                    findViewById<ImageView>(R.id.mBoothIcon)
                )
                findViewById<TextView>(R.id.mBoothTitle).text = it.boothName
                // With a null booth number the label keeps whatever text it already had.
                if (it.boothNumber != null) {
                    findViewById<TextView>(R.id.mBoothNumber).text = "展台号：${it.boothNumber}"
                }
                // Without saved user info this opens account selection; otherwise showDialog runs
                // only if boothId is not null.
                findViewById<TextView>(R.id.mTvConfirm).click {
                    val userInfo = SPUtils.getUserInfo()
                    if (userInfo == null) {
                        val intent = Intent(this, SelectAccountActivity::class.java)
                        startActivity(intent)
                        return@click
                    }
                    data.boothId?.let { it1 -> showDialog(userInfo, it1) }
                }
                setFavorite(it.isFavorite)
            }
        })
        // Sends the id, the current isFavorite value and 1 to the view model; taps before the
        // first load do nothing.
        findViewById<TextView>(R.id.collect).click {
            if (exhibitsInfo != null) {
                mViewModel.collect(id, exhibitsInfo!!.isFavorite,1)
            }
        }
        // Only a value handed out by contentIfNotHandled is handled: the Boolean becomes
        // exhibitsInfo's isFavorite, picks the toast and restyles the button. exhibitsInfo must
        // already be set, which the null check in the collect click ensures.
        mViewModel.mCollect.observe(this, Observer { it ->
            it.contentIfNotHandled?.let {
                exhibitsInfo!!.isFavorite = it
                if (it) {
                    ToastUtils.showToast(this,"已添加到我的意向")
                } else {
                    ToastUtils.showToast(this,"已取消意向")
                }
                setFavorite(it)
            }
        })
    }

    /**
     * Wraps each URL in a Banner whose fourth argument is its list index; for two URLs the indexes
     * are 0 and 1. A null list changes nothing.
     */
    fun setBanner(data: List<String>?) {
        if (data != null) {
            val list = arrayListOf<Banner>()
            for (i in data.indices) {
                list.add(Banner("", data[i], null, i, 0, null))
            }
            bannerHeaderView?.setData(list)
        }
    }

    /**
     * User type 1 hides the bottom bar and its divider line; any other type, or no saved user,
     * shows them.
     */
    private fun setBottomVisibility() {
        if (SPUtils.getUserInfo()?.type == 1) {
            findViewById<LinearLayout>(R.id.bottom).visibility = View.GONE
            findViewById<View>(R.id.line).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.bottom).visibility = View.VISIBLE
            findViewById<View>(R.id.line).visibility = View.VISIBLE
        }
    }

    /**
     * Only type 2 with state 3 or 4 gets the contact sheet; for example, type 2 with state 2 gets
     * the company dialog instead.
     */
    private fun showDialog(userInfo: UserInfo, boothId: String) {
        if (userInfo.type == 2 && (userInfo.state == 4 || userInfo.state == 3)) {
            showLinkingBottomSheetDialog(boothId)
        } else {
            showCompanyDialog(userInfo)
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so each icon is first given a
     * square bound of dp_17.
     */
    fun setFavorite(isFavorite: Boolean) {
        if (isFavorite) {
            val drawable = resources.getDrawable(R.mipmap.icon_collect_sel)
            drawable.setBounds(0, 0, resources.getDimension(R.dimen.dp_17).toInt(), resources.getDimension(R.dimen.dp_17).toInt())
            findViewById<TextView>(R.id.collect).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.collect).text = "有意向"
        } else {
            val drawable = resources.getDrawable(R.mipmap.icon_collect_nor)
            drawable.setBounds(0, 0, resources.getDimension(R.dimen.dp_17).toInt(), resources.getDimension(R.dimen.dp_17).toInt())
            findViewById<TextView>(R.id.collect).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.collect).text = "意向"
        }
    }

    /**
     * Each call sends a new getLinking request, while the sheet instance and its observer are each
     * created only once.
     */
    private fun showLinkingBottomSheetDialog(boothId: String) {
        if (linkingBottomSheetDialog == null) {
            linkingBottomSheetDialog = LinkingBottomSheetDialog(this)
        }
        mViewModel.getLinking(boothId)
        // One observer for every tap; it shows the dialog once the contacts are back, not the
        // earlier list while loading.
        if (!mViewModel.mLinker.hasObservers()) mViewModel.mLinker.observe(this, Observer {
            if (it.status == Status.LOADING) return@Observer
            linkingBottomSheetDialog!!.setList(it.data)
            linkingBottomSheetDialog!!.show()
        })
    }

    /**
     * 创建更多分享的dialog
     */
    private fun showShareDialog() {
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog = ShareBottomSheetDialog(this, object : ShareListener {
                override fun shareQQ() {

                }

                override fun shareWX() {

                }

                override fun sharePYQ() {

                }

                override fun shareWeiBo() {

                }

                override fun shareCopyLink() {

                }

                override fun dismiss() {

                }
            })
        }
        // Content is set only once an exhibit has loaded; the link is H5Address.GOODS followed by
        // the exhibit id.
        if(exhibitsInfo!=null){
            shareBottomSheetDialog!!.setContent(exhibitsInfo!!.name, exhibitsInfo!!.detail, "${H5Address.GOODS}${exhibitsInfo!!.id}",null)
            shareBottomSheetDialog!!.show()
        }
        shareBottomSheetDialog!!.show()
    }

    private fun showCompanyDialog(userInfo: UserInfo) {
        // One dialog serves both cases because its text and confirm action are set again on every
        // call.
        if (mCompanyDialog == null) {
            mCompanyDialog = CompanyDialog(this)
        }
        // Type 0 gets an information message whose confirm action is empty.
        if (userInfo.type == 0) {
            mCompanyDialog!!.setContent(
                "您当前为个人用户，需认证成为企业认证\n用户后，即可获取联系方式",
                "我知道了"
            )
            mCompanyDialog!!.setOnConfirmClick {
            }
        } else {
            mCompanyDialog!!.setContent(
                "您还没有进行企业认证，认证后即可获取\n企业联系方式",
                "立即认证"
            )
            mCompanyDialog!!.setOnConfirmClick {
                // Role 7 with state 1 or 2 opens the state screen; every other user opens the post
                // screen.
                if (userInfo.role == 7 && (userInfo.state == 2 || userInfo.state == 1)) {
                    startActivity(Intent(this, BuyerAdminStateActivity::class.java))
                } else {
                    startActivity(Intent(this, BuyerAdminPostActivity::class.java))
                }
            }
        }
        mCompanyDialog?.show()
    }

    /**
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: RefreshUserInfoEvent) {
        setBottomVisibility()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops EventBus from holding this activity after it is destroyed.
        EventBus.getDefault().unregister(this)
        bannerHeaderView?.destroy()
    }

}
