/*
 * Shows one exhibition booth: it reads the booth id and name from the launching intent, asks the
 * view model for details, and fills the header, the favorite button and a four-page tab pager when
 * the LiveData result arrives. The loaded Booth is kept in boothInfo, which the favorite tap, the
 * favorite-result observer and the share dialog all read, so those actions depend on a result
 * having arrived first. Whether the bottom contact bar is visible depends on the saved user info.
 * That check runs once at start and again whenever a RefreshUserInfoEvent is posted, through an
 * EventBus registration made in initDataAndView and released in onDestroy. The confirm button
 * leads to account selection, a contacts sheet or a company-verification dialog, depending on
 * login state, user type and state.
 */
package com.lorrenia.app.afair.ui.home.content.booth

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.model.UserInfo
import com.lorrenia.app.afair.model.event.RefreshUserInfoEvent
import com.lorrenia.app.afair.ui.account.SelectAccountActivity
import com.lorrenia.app.afair.ui.home.content.brand.LiveFragment
import com.lorrenia.app.afair.ui.mine.buyeradmin.BuyerAdminPostActivity
import com.lorrenia.app.afair.ui.mine.buyeradmin.BuyerAdminStateActivity
import com.lorrenia.app.afair.utils.GlideUtils
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.CompanyDialog
import com.lorrenia.app.afair.widget.LinkingBottomSheetDialog
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener
import com.lorrenia.app.afair.widget.viewpager.IndicatorViewAdapter
import com.lorrenia.app.afair.widget.viewpager.SViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 展台详情
 */
class BoothDetailsActivity : BaseActivity<BoothDetailsViewModel, ViewDataBinding>() {


    /**
     * tab页
     */
    var currentIndex: Int = 0
    /**
     * The view model is scoped to this activity by the viewModels delegate, so each call to
     * getBoothDetails, collect and getLinking reuses the same LiveData fields.
     */
    override val mViewModel: BoothDetailsViewModel by viewModels()
    override fun getLayoutId(): Int = R.layout.activity_booth_details
    /**
     * The layout is filled through findViewById calls everywhere in this class, not through a
     * binding variable.
     */
    override fun getMViewModelVariableId(): Int = -1
    /**
     * Pages in tab order: introduction, qualifications, exhibits, live. Only initTabAndPager fills
     * it, and the same list is handed to the pager adapter.
     */
    private val fragmentList = ArrayList<Fragment>()

    //公司对话框
    private var companyDialog: CompanyDialog? = null

    /**
     * Created on the first share tap and reused on later taps.
     */
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    /**
     * Replaced by every booth-details result, including one whose data is null. The favorite tap,
     * the favorite result and the share dialog read it.
     */
    private var boothInfo: Booth? = null


    /**
     * Setting window.statusBarColor needs API 21, which this annotation records for the whole
     * setup method.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        //注册EventBus
        EventBus.getDefault().register(this)
        var mToolbar = findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(mToolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setBackImgRes(R.mipmap.icon_back_w)
            .setRightImgIsShow(true)
            .setRightImgRes(R.mipmap.icon_share_w)
            .setRightImgClickListener {
                showShareDialog()

            }
        // The toolbar background and the status bar use the same green so they look like one band.
        findViewById<View>(R.id.mToolbar).setBackgroundColor(Color.parseColor("#14C287"))
        window.statusBarColor = Color.parseColor("#14C287")
        // Empty if the caller omits the extra; the same value is reused for the collect
        // request.
        val id = intent.getStringExtra("id") ?: ""


        // This intent name is shown in the title until details arrive; it is then replaced by the
        // booth's own name.
        val name = intent.getStringExtra("name")
        findViewById<TextView>(R.id.mTitle).text=name
        // The request is made before the observer below is attached. LiveData hands its current
        // value to an observer when it becomes active, so an early result is still delivered.
        mViewModel.getBoothDetails(id)



        //加载展台详情
        mViewModel.mBoothDetails.observe(this, Observer { result ->
            boothInfo = result.data

            // A result with null data leaves the header as laid out and builds no tabs, but
            // boothInfo is still set to null, which turns off favorite and share taps.
            result.data?.let { data ->
                var logo = data.logo ?: ""

                // 第五个参数使用默认值
                GlideUtils.loadRoundImage(
                    this,
                    logo,
                    R.drawable.pay_unclick_bg,
                    R.drawable.pay_unclick_bg,
                    imageView = findViewById(R.id.mIcon)
                )
                findViewById<TextView>(R.id.mTitle).text = data.name
                // The booth-number line keeps its layout text when the number is null or empty;
                // address, phone and email are always overwritten, a null value with nothing after
                // the label.
                if (!data.boothNumber.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.desc).text = "展台号：" + data.boothNumber
                }
                findViewById<TextView>(R.id.address).text = "公司地址：" + (data.address ?: "")
                findViewById<TextView>(R.id.phone).text = "联系方式：" + (data.contact ?: "")
                findViewById<TextView>(R.id.email).text = "电子邮箱：" + (data.email ?: "")
                setFavorite(data.isFavorite)
                // Builds the tabs and pages from this booth each time a result with data arrives.
                initTabAndPager(data)
            }

        })
        //收藏展台
        findViewById<TextView>(R.id.collect).click {
            // A tap before details have loaded does nothing. The current flag is passed as it
            // stands, for example true when the booth is already a favorite.
            boothInfo?.let {
                mViewModel.collect(id, (it).isFavorite,0)
            }
        }
        //收藏展台结果监听
        mViewModel.mCollect.observe(this, Observer { event ->
            event.contentIfNotHandled?.let {
                boothInfo!!.isFavorite = it
                if (it) {
                    ToastUtils.showToast(this, "已添加到我的意向")

                } else {
                    ToastUtils.showToast(this, "已取消意向")
                }
                setFavorite(it)
            }
        })
        // Evaluated here once, and again in onLoginSuccess after each login event.
        setBottomVisibility()
        findViewById<TextView>(R.id.mTvConfirm).click {
            // With no saved user info the user is sent to account selection, and no dialog is
            // shown.
            var userInfo = SPUtils.getUserInfo()
            if (userInfo == null) {
                startActivity(Intent(this, SelectAccountActivity::class.java))
            } else {
                showDialog(userInfo)
            }

        }
        // Toggles the info panel. The icon is chosen from the state before the toggle: a visible
        // panel gets icon_more and is then hidden, a hidden one gets icon_packup and is then
        // shown.
        findViewById<ImageView>(R.id.Packup).click {
            var infos = findViewById<LinearLayout>(R.id.info)
            if (infos.visibility == View.VISIBLE) {
                findViewById<ImageView>(R.id.Packup).setImageResource(R.mipmap.icon_more)
            } else {
                findViewById<ImageView>(R.id.Packup).setImageResource(R.mipmap.icon_packup)
            }
            infos.visibility =
                if (infos.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    private fun setBottomVisibility() {
        val userInfo = SPUtils.getUserInfo()
        // Only users of type 1 lose the bottom bar and its divider. Logged-out users and every
        // other type see both.
        if (userInfo != null && userInfo.type == 1) {
            findViewById<LinearLayout>(R.id.bottom).visibility = View.GONE
            findViewById<View>(R.id.line).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.bottom).visibility = View.VISIBLE
            findViewById<View>(R.id.line).visibility = View.VISIBLE

        }

    }

    /**
     * 用户登录成功后刷新底部显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: RefreshUserInfoEvent) {

        // Reads the saved user info again so the bar matches the account that just logged in.
        setBottomVisibility()
    }

    /**
     * Pairs with the register call in initDataAndView so the bus drops this activity when it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        //解注册EventBus
        EventBus.getDefault().unregister(this)
    }

    /**
     * 展示展台对话框
     */
    private fun showDialog(userInfo: UserInfo) {
        // Type 2 users in state 3 or 4 get the contacts sheet. For example, type 2 in state 1, or
        // any type 0 user, gets the company dialog.
        if (userInfo.type == 2 && (userInfo.state == 4 || userInfo.state == 3)) {
            //展示联系人对话框
            showLinkingBottomSheetDialog()
        } else {
            showCompanyDialog(userInfo)
        }
    }

    /**
     * Both branches use the same 17dp bounds; they differ only in the icon and the label.
     */
    private fun setFavorite(it: Boolean) {
        if (it) {
            // Bounds must be set by hand because setCompoundDrawables draws with the drawable's
            // own bounds, unlike setCompoundDrawablesWithIntrinsicBounds.
            var drawable = resources.getDrawable(R.mipmap.icon_collect_sel)
            drawable.setBounds(
                0,
                0,
                resources.getDimension(R.dimen.dp_17).toInt(),
                resources.getDimension(R.dimen.dp_17).toInt()
            )//设置边界
            findViewById<TextView>(R.id.collect).setCompoundDrawables(
                null,
                drawable,
                null,
                null
            )//画在上边
            findViewById<TextView>(R.id.collect).text = "有意向"
        } else {
            var drawable = resources.getDrawable(R.mipmap.icon_collect_nor)
            drawable.setBounds(
                0,
                0,
                resources.getDimension(R.dimen.dp_17).toInt(),
                resources.getDimension(R.dimen.dp_17).toInt()
            )//设置边界
            findViewById<TextView>(R.id.collect).setCompoundDrawables(
                null,
                drawable,
                null,
                null
            )//画在上边
            findViewById<TextView>(R.id.collect).text = "意向"
        }
    }

    private fun initTabAndPager(data: Booth) {
        // The four titles match the four fragments added below in the same order, so a tab's
        // position equals its page index.
        val tab_text = listOf("简介", "资质", "展品","直播")
        for (index in tab_text.indices) {
            findViewById<XTabLayout>(R.id.titleIndicator).let {
                val tabItem = it.newTab()
                tabItem.text = tab_text[index]
                it.addTab(tabItem)
            }

        }
        // The introduction page receives the whole booth and the qualifications page its
        // certificate list; the exhibits and live pages receive only the booth id.
        fragmentList.add(BoothIntroduceFragment(data))
        fragmentList.add(BoothQualificationsListFragment(data.boothCertificateList))
        fragmentList.add(BoothExhibitListFragment(data.id))
        fragmentList.add(LiveFragment(null,data.id))

        findViewById<SViewPager>(R.id.contentViewPager).let {
            // With exactly four pages, a limit of 4 keeps every page alive when another tab is
            // selected.
            it.offscreenPageLimit = 4
            // Selecting a tab moves the pager to the page at the same position.
            findViewById<XTabLayout>(R.id.titleIndicator).addOnTabSelectedListener(object :
                XTabLayout.OnTabSelectedListener {
                override fun onTabReselected(p0: XTabLayout.Tab) {
                }

                override fun onTabUnselected(p0: XTabLayout.Tab) {
                }

                override fun onTabSelected(tab: XTabLayout.Tab) {
                    val position = tab.position
                    findViewById<SViewPager>(R.id.contentViewPager).setCurrentItem(position)
                }
            })
            findViewById<XTabLayout>(R.id.titleIndicator).addOnTabSelectedListener(object :
                XTabLayout.OnTabSelectedListener {
                override fun onTabReselected(p0: XTabLayout.Tab) {
                }

                override fun onTabUnselected(p0: XTabLayout.Tab) {
                }

                override fun onTabSelected(tab: XTabLayout.Tab) {
                    val position = tab.position
                    findViewById<SViewPager>(R.id.contentViewPager).setCurrentItem(position)
                }
            })

        }

        // The adapter pages over fragmentList, so the pages come from the list built just above.
        val adapter = IndicatorViewAdapter(supportFragmentManager, fragmentList)
        adapter.notifyDataSetChanged()
        findViewById<SViewPager>(R.id.contentViewPager).adapter = adapter
        findViewById<SViewPager>(R.id.contentViewPager).setCanScroll(true)
        findViewById<SViewPager>(R.id.contentViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // A swipe records the page in currentIndex and selects the matching tab, which keeps
            // the tab strip and the pager in step in both directions.
            override fun onPageSelected(position: Int) {
                currentIndex = position
                findViewById<XTabLayout>(R.id.titleIndicator).getTabAt(position)!!.select()

            }

        })
    }

    /**
     * 分享弹框
     */
    private fun showShareDialog() {
        // The share callbacks have empty bodies; the dialog is only given content and shown.
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog =
                ShareBottomSheetDialog(
                    this@BoothDetailsActivity,
                    object : ShareListener {
                        override fun dismiss() {
                        }

                        override fun shareQQ() {
                           
                        }

                        override fun shareCopyLink() {
                            
                        }

                        override fun sharePYQ() {
                            
                        }

                        override fun shareWX() {
                            
                        }

                        override fun shareWeiBo() {
                            
                        }
                    })
        }
        // With no booth loaded, tapping share does nothing. The link is H5Address.BOOTHS followed
        // by the booth id.
        boothInfo?.let {

            shareBottomSheetDialog?.setContent(
                it.name,
                it.brief,
                H5Address.BOOTHS + it.id,
                it.logo
            )
            shareBottomSheetDialog?.show()
        }

    }

    private var linkingBottomSheetDialog: LinkingBottomSheetDialog? = null


    /**
     * 展示联系人弹框
     */
    private fun showLinkingBottomSheetDialog() {
        // The sheet is created once; its list is replaced each time contacts arrive.
        if (linkingBottomSheetDialog == null) {
            linkingBottomSheetDialog = LinkingBottomSheetDialog(this)
        }
        // Contacts are requested again on every tap, using the same intent id as the details
        // request.
        mViewModel.getLinking(intent.getStringExtra("id"))
        // One observer for every tap; it shows the dialog once the contacts are back, not the
        // earlier list while loading.
        if (!mViewModel.mLinker.hasObservers()) mViewModel.mLinker.observe(this, Observer { 
            // A loading emission is skipped so the sheet opens only once a result is back.
            if (it.status == Status.LOADING) return@Observer
            linkingBottomSheetDialog?.setList(it.data)
            linkingBottomSheetDialog?.show()
        })


    }

    /**
     * 展示企业认证对话框
     */
    private fun showCompanyDialog(userInfo: UserInfo) {
        // The dialog is created once, but its text and confirm action are reset on each call from
        // the current user info.
        if (companyDialog == null) {
            companyDialog =
                CompanyDialog(this)
        }
        // Type 0 users only get an acknowledgement; their confirm action does nothing.
        if (userInfo.type == 0) {
            companyDialog?.setContent(
                "您当前为个人用户，需认证成为企业认证\n用户后，即可获取联系方式",
                "我知道了")
            companyDialog?.setOnConfirmClick {
            }
        } else {
            companyDialog?.setContent(
                "您还没有进行企业认证，认证后即可获取\n企业联系方式",
                "立即认证")
            companyDialog?.setOnConfirmClick {
                // Role 7 users in state 1 or 2 are sent to the status page; every other user goes
                // to the application page.
                if (userInfo.role == 7 && (userInfo.state == 2 || userInfo.state == 1)) {
                    startActivity(Intent(this, BuyerAdminStateActivity::class.java))
                } else {
                    startActivity(Intent(this, BuyerAdminPostActivity::class.java))
                }
            }

        }
        companyDialog?.show()

    }

}
