/*
 * Settings screen that offers a call to customer service, shows the cache size with an action to
 * clear it, and logs out behind a confirmation dialog. The stored user info is read from SPUtils
 * once during setup. The call button's click handler captures that info and dials its service
 * number. Logout clears stored data through SPUtils.exit, posts a LogoutEvent on the default
 * EventBus for any subscribers, and then closes this screen.
 */
package com.lorrenia.app.afair.ui.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.viewmodel.NoViewModel
import com.melvabex.mvvm_base.utils.CacheDataManager
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.event.LogoutEvent
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.CancelSignUpDialog
import com.lorrenia.app.afair.widget.RPToolbar
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus

class SettingActivity: BaseActivity<NoViewModel, ViewDataBinding>() {

    override val mViewModel: NoViewModel by viewModels()
    private  var mCancelSignUpDialog : CancelSignUpDialog? = null
    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById<View>(R.id.mToolbar) as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle(R.string.setting)

        val info = SPUtils.getUserInfo()

        findViewById<TextView>(R.id.mTvTerms).click {
            if(info != null)
            // ACTION_CALL dials straight away without a dialer screen in between, which requires
            // the CALL_PHONE permission, asked for first; denied, nothing is dialled. With no
            // stored user info the tap does nothing.
            AndPermission.with(this).runtime().permission(Manifest.permission.CALL_PHONE).onGranted {
                startActivity(Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + info.serviceNumber)))
            }.start()
        }


        // Shows the size as CacheDataManager reports it when the screen opens.
        findViewById<TextView>(R.id.mTvCache).text = CacheDataManager.getTotalCacheSize(this)

        findViewById<RelativeLayout>(R.id.mRlClearCache).click {
            CacheDataManager.clearAllCache(this)
            // Reads the size again after clearing, so the label shows what remains instead of the
            // old size.
            findViewById<TextView>(R.id.mTvCache).text = CacheDataManager.getTotalCacheSize(this)
            ToastUtils.showToast(this,"缓存清理成功")
        }


        findViewById<TextView>(R.id.mBtnLogOut).click {
            showExitDialog()
        }

    }

    private fun showExitDialog() {
        // The dialog is built and configured on the first tap only and reused after that, so its
        // texts and confirm handler are set once.
        if (mCancelSignUpDialog == null) {
            mCancelSignUpDialog = CancelSignUpDialog(this)
            mCancelSignUpDialog?.setContent("确认要退出登录吗")
            mCancelSignUpDialog?.setmConfirm("确认")
            mCancelSignUpDialog?.setmTvCancel("取消")
            mCancelSignUpDialog?.apply {
                setOnConfirmClick {
                    // SPUtils.exit runs before the event is posted and before the activity
                    // finishes, so whatever it clears is already gone when subscribers handle
                    // LogoutEvent.
                    SPUtils.exit()
                    EventBus.getDefault().post(LogoutEvent())
                    this@SettingActivity.finish()
                }
            }

        }
        mCancelSignUpDialog?.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }


    override fun getMViewModelVariableId(): Int {
        return -1
    }
}
