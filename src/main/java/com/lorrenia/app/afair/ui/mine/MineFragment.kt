/*
 * Shows the user's profile page, where the header and which rows are visible depend on the stored
 * user record's type, role and state, and each row opens a screen or web page. initDataAndView
 * first draws from the locally stored user and then asks the view model for a fresh copy. The
 * LiveData result drives the pull-to-refresh spinner and redraws the page on success. EventBus
 * events from other screens either redraw from storage or start another fetch. The scan row runs a
 * permission flow before launching the QR scanner, and a scanned URL is opened only if it passes
 * the domain check.
 */
package com.lorrenia.app.afair.ui.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseFragment
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.model.UserInfo
import com.lorrenia.app.afair.model.event.LogoutEvent
import com.lorrenia.app.afair.model.event.ModifyNickNameSuccessEvent
import com.lorrenia.app.afair.model.event.ModifyUserIconSuccessEvent
import com.lorrenia.app.afair.model.event.RefreshUserInfoEvent
import com.lorrenia.app.afair.model.event.TokenExpired
import com.lorrenia.app.afair.model.event.WebRefreshUserInfoEvent
import com.lorrenia.app.afair.ui.account.UserInfoActivity
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.ui.mine.buyer.BuyerSuccessActivity
import com.lorrenia.app.afair.ui.mine.buyeradmin.BuyerAdminPostActivity
import com.lorrenia.app.afair.ui.mine.buyeradmin.BuyerAdminStateActivity
import com.lorrenia.app.afair.ui.mine.buyeradmin.BuyerAdminSuccessActivity
import com.lorrenia.app.afair.ui.mine.collect.AttentionActivity
import com.lorrenia.app.afair.ui.mine.exhibitor.ExhibitorSuccessActivity
import com.lorrenia.app.afair.ui.mine.history.HistoryActivity
import com.lorrenia.app.afair.ui.webview.WebViewActivity.Companion.startWebActivity
import com.lorrenia.app.afair.utils.GlideUtils
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.PermissionDialog
import com.yanzhenjie.permission.AndPermission
import com.yzq.zxinglibrary.android.CaptureActivity
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

class MineFragment : BaseFragment<MineViewModel, ViewDataBinding>() {
    override val mViewModel: MineViewModel by viewModels()
    /**
     * Both dialogs are built on first use and then reused on later denials, so their listeners are
     * attached only once.
     */
    private var mSettingDialog: PermissionDialog? = null
    private var mAskPermissionDialog: PermissionDialog? = null
    /**
     * requestPermission asks for both permissions as one group, and the scanner opens only from
     * its onGranted callback.
     */
    private val mPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    companion object {
        const val TAG = "mine"

        // The tag goes into the arguments bundle under the key "tag", which the framework restores
        // when the fragment is recreated.
        fun newInstance(tag: String): MineFragment {
            val args = Bundle()
            args.putString("tag", tag)
            val fragment = MineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initDataAndView() {
        // EventBus throws if the same object registers twice, so this must run only once per
        // fragment instance.
        EventBus.getDefault().register(this)
        // Drawing from storage first keeps the page filled while the network fetch runs; a null
        // record gives the logged-out layout.
        setUserInfo(SPUtils.getUserInfo())
        initClickListener()
        mViewModel.run {
            // The fetch runs on open and again on each pull-to-refresh, and both deliver their
            // result through mUserInfoEvent.
            getUserInfo()
            mRefreshLayout.setOnRefreshListener {
                getUserInfo()
            }
            // LOADING shows the spinner, ERROR and FAIL hide it and leave the current layout
            // alone, and SUCCESS hides it and redraws; any other status is ignored.
            mUserInfoEvent.observe(this@MineFragment) {
                when (it.status) {
                    Status.ERROR, Status.FAIL -> mRefreshLayout.isRefreshing = false
                    Status.LOADING -> mRefreshLayout.isRefreshing = true
                    Status.SUCCESS -> {
                        mRefreshLayout.isRefreshing = false
                        setUserInfo(it.data)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Every branch sets each row's visibility itself, because views keep their state between
     * calls, for example after a logout followed by a login. For example, type 2, role 7, state 3
     * shows the company name, the company row and member management, hides business, and uses the
     * leader tag.
     */
    private fun setUserInfo(userInfo: UserInfo?) {
        userInfo?.let { userInfo ->
            GlideUtils.loadCircleImage(mActivity, userInfo.icon ?: "", R.mipmap.head_personal, R.mipmap.head_personal,  mImgUser)
            // The name falls back to the phone number, then to an empty string, so a record with
            // neither still clears any previous name.
            mTvUserName.text = userInfo.name ?: userInfo.phoneNumber ?: ""
            mUserEdit.visibility = View.VISIBLE
            mTvIdentity.visibility = View.VISIBLE
            // The red dot depends only on state (2 or 3), whatever the user type.
            redPoint.visibility = if (userInfo.state == 2 || userInfo.state ==3 ) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // A type outside 0 to 2 changes none of the rows, so they keep whatever the previous
            // call set.
            when (userInfo.type) {
                0 -> {
                    // 观众
                    mTvContent.visibility = View.GONE
                    mTvIdentity.setImageResource(R.mipmap.tag_personal)
                    mCompany.visibility = View.GONE
                    mMemberManagement.visibility = View.GONE
                    mBusiness.visibility = View.GONE
                    mCollect.visibility = View.VISIBLE
                    mLookHistory.visibility = View.VISIBLE
                }
                1 -> {
                    // 展商
                    mTvContent.visibility = View.VISIBLE
                    mTvContent.text = userInfo.companyName
                    mTvIdentity.setImageResource(R.mipmap.tag_exhibitor)
                    mCompany.visibility = View.VISIBLE
                    mMemberManagement.visibility =  View.GONE
                    mBusiness.visibility = View.VISIBLE
                    mCollect.visibility = View.GONE
                    mLookHistory.visibility = View.VISIBLE
                    mCompanyState.text = "已认证"
                }
                2 -> {
                    // 买家
                    mCompany.visibility = View.VISIBLE
                    // 已认证的龙头企业 展示
                    mMemberManagement.visibility = if (userInfo.role == 7 && (userInfo.state == 4 || userInfo.state == 3 ) ) View.VISIBLE else View.GONE
                    mBusiness.visibility = View.GONE
                    mCollect.visibility = View.VISIBLE
                    mLookHistory.visibility = View.VISIBLE

                    // A state outside 0 to 4 leaves the header text, company status and identity
                    // tag as the previous call set them.
                    when (userInfo.state) {
                        0 -> {
                            mTvContent.visibility = View.VISIBLE
                            mTvContent.text = "未认证企业"
                            mCompanyState.text = "未申请"
                            mTvIdentity.setImageResource(R.mipmap.tag_buyer_gray)
                        }
                        1 -> {
                            mTvContent.visibility = View.VISIBLE
                            mTvContent.text = "未认证企业"
                            mCompanyState.text = "审核中"
                            mTvIdentity.setImageResource(R.mipmap.tag_buyer_gray)
                        }
                        2 -> {
                            mTvContent.visibility = View.VISIBLE
                            mTvContent.text = "未认证企业"
                            mCompanyState.text = "审核失败"
                            mTvIdentity.setImageResource(R.mipmap.tag_buyer_gray)
                        }
                        // The header treats states 3 and 4 alike, but the company row click tells
                        // them apart for role 7.
                        3, 4 -> {
                            mTvContent.visibility = View.VISIBLE
                            mTvContent.text = userInfo.companyName
                            mCompanyState.text = "已认证"
                            if (userInfo.role == 7) {
                                // 龙头企业
                                mTvIdentity.setImageResource(R.mipmap.tag_buyer_leader)
                            } else {
                                // 普通买家
                                mTvIdentity.setImageResource(R.mipmap.tag_buyer)
                            }
                        }
                    }
                }
            }
        } ?: run {
            // Logged-out layout: the header text becomes the login prompt, and every row that
            // depends on the user is hidden.
            mImgUser.setImageResource(R.mipmap.head_personal)
            mTvUserName.text = "未登录"
            mUserEdit.visibility = View.GONE
            mTvContent.text = "点击立即登录"
            mTvContent.visibility = View.VISIBLE
            mTvIdentity.visibility = View.GONE
            mCompany.visibility = View.GONE
            mMemberManagement.visibility = View.GONE
            mBusiness.visibility = View.GONE
            mCollect.visibility = View.GONE
            mLookHistory.visibility = View.GONE
        }
    }

    private fun initClickListener() {
        mScan.click {
            // Without a login, this posts TokenExpired for whatever subscriber handles it and
            // stops before any permission request.
            if (!SPUtils.isLogin()) {
                EventBus.getDefault().post(TokenExpired())
                return@click
            }
            requestPermission()

        }
        mUserInfoRl.click {
            if (!SPUtils.isLogin()) {
                EventBus.getDefault().post(TokenExpired())
                return@click
            }
            startActivity(Intent(mActivity, UserInfoActivity::class.java))
        }
        // 前往公司信息
        mCompany.click {
            // This reads the stored record at click time, not the record last drawn; if there is
            // none, the click does nothing.
            SPUtils.getUserInfo()?.let {
                // Any type other than 2 opens the exhibitor screen, though the row is visible only
                // for types 1 and 2.
                if (it.type != 2) {
                    // 展商
                    startActivity(Intent(mActivity, ExhibitorSuccessActivity::class.java))
                } else {
                    // 买家
                    if (it.role == 7) {
                        // 龙头企业
                        when (it.state) {
                            0 -> startActivity(Intent(mActivity, BuyerAdminPostActivity::class.java))
                            1, 2, 3 -> startActivity(Intent(mActivity, BuyerAdminStateActivity::class.java))
                            4 -> startActivity(Intent(mActivity, BuyerAdminSuccessActivity::class.java))
                        }
                    } else {
                        //普通买家
                        when (it.state) {
                            3, 4 -> {
                                //审核成功
                                startActivity(Intent(mActivity, BuyerSuccessActivity::class.java))
                            }
                            else -> {
                                // 可以重新提交
                                startActivity(Intent(mActivity, BuyerAdminPostActivity::class.java))
                            }
                        }
                    }
                }
            }
        }
        // 团队成员
        mMemberManagement.click {
            // isScan is false for these fixed pages and true only for URLs opened from a scan
            // result.
            startWebActivity(H5Address.BUYER, mActivity, "成员管理", isScan = false)
        }
        // 商机
        mBusiness.click {
            startWebActivity(H5Address.VISITORS, mActivity, "我的商机", isScan = false)
        }
        // 收藏
        mCollect.click {
            startActivity(Intent(mActivity, AttentionActivity::class.java))
        }
        // 浏览历史
        mLookHistory.click {
            startActivity(Intent(mActivity, HistoryActivity::class.java))
        }
        // 关于我们
        mAboutUs.click {
            startActivity(Intent(mActivity, AboutUsActivity::class.java))
        }
        // 设置
        mSetting.click {
            if (!SPUtils.isLogin()) {
                EventBus.getDefault().post(TokenExpired())
                return@click
            }
            val intent = Intent(mActivity, SettingActivity::class.java)
            startActivity(intent)
        }
    }


    override fun initViewObserver() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    private fun requestPermission() {
        // When the group is denied, onDenied picks the settings dialog if Android will no longer
        // show the prompt, and otherwise the dialog that asks again.
        AndPermission
            .with(this)
            .runtime()
            .permission(mPermissions)
            .onGranted {
                val intent = Intent(mActivity, CaptureActivity::class.java)
                startActivityForResult(intent, MainActivity.REQUEST_CODE_SCAN)
            }.onDenied {
                if (AndPermission.hasAlwaysDeniedPermission(this, it)) {
                    showSettingDialog()
                } else {
                    showAskPermissionDialog()
                }
            }
            .start()
    }

    private fun showSettingDialog() {
        if (mSettingDialog == null) {
            // This dialog cannot be cancelled; confirming opens the app's system settings with
            // REQUEST_CODE_SETTING. onActivityResult below handles only the scan code, so coming
            // back from settings does not request the permissions again.
            mSettingDialog = PermissionDialog(mActivity)
                .setCancelable(false)
                .createDialog(0)
                .setConfirmListener {
                    AndPermission.with(this)
                        .runtime()
                        .setting()
                        .start(MainActivity.REQUEST_CODE_SETTING)
                }
        }
        mSettingDialog?.show()
    }

    private fun showAskPermissionDialog() {
        if (mAskPermissionDialog == null) {
            // Confirming calls requestPermission again, so the user can go round ask, deny and ask
            // until they grant or the system stops showing the prompt.
            mAskPermissionDialog = PermissionDialog(mActivity)
                .createDialog(2)
                .setCancelListener {}
                .setConfirmListener {
                    requestPermission()
                }
        }
        mAskPermissionDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only scanner results are handled here; if the scanner returns no data, for example on
        // back, nothing happens.
        if (requestCode == MainActivity.REQUEST_CODE_SCAN) {
            data?.run {
                val codeUrl = getStringExtra("codedContent")
                // A URL that fails the check is dropped silently, with no message to the user.
                if (isRim20Url(codeUrl)) {
                    startWebActivity(codeUrl, mActivity, isScan = true)
                }
            }
        }
    }

    private fun isRim20Url(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme?.toLowerCase(Locale.ROOT) ?: return false
        val host = uri.host?.toLowerCase(Locale.ROOT) ?: return false
        // A plain suffix check on "lorrenia.com" would also match a host like "evilrim20.com".
        // Requiring the leading dot, or an exact match, keeps the check to the domain itself.
        return (scheme == "http" || scheme == "https") &&
                (host == "lorrenia.com" || host.endsWith(".lorrenia.com"))
    }

    /**
     * 用户修改昵称后，刷新数据
     * @param event ModifyNickNameSuccessEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyNickNameSuccess(event: ModifyNickNameSuccessEvent) {
        // Redraws from the stored record without a network fetch, so it shows whatever name
        // storage holds when the event arrives.
        setUserInfo(SPUtils.getUserInfo())
    }

    /**
     * 用户修改头像，刷新数据
     * @param event ModifyUserIconSuccessEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyUserIconSuccess(event: ModifyUserIconSuccessEvent) {
        // An icon change starts a full fetch, whose result reaches the observer set up in
        // initDataAndView and redraws the page.
        mViewModel.getUserInfo()
    }

    /**
     * 用户登录，刷新用户信息
     * @param event RefreshUserInfoEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: RefreshUserInfoEvent) {
        // After login the page is not redrawn from storage here; it updates when the fetch reaches
        // the observer.
        mViewModel.getUserInfo()
    }

    /**
     * 退出
     * @param event LogoutEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun logout(event: LogoutEvent) {
        // If storage no longer holds a user record, setUserInfo falls into its logged-out layout.
        setUserInfo(SPUtils.getUserInfo())
    }

    /**
     * h5 更新数据
     * @param event WebRefreshUserInfoEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(event: WebRefreshUserInfoEvent) {
        // The web page's update is picked up by reading the stored record again, with no network
        // call from this fragment.
        setUserInfo(SPUtils.getUserInfo())
    }
}
