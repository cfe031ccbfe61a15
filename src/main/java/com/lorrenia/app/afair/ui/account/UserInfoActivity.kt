/*
 * Shows the saved user's avatar, nickname and phone number, and lets the user change the avatar
 * and nickname. Tapping the avatar opens TakePhotoDialog. The cropped result comes back through
 * onActivityResult, where it is shown at once and handed to the view model's getAliOSSSTS. The
 * upload outcome arrives through mUploadUserIcon and is shown as a toast. Nickname changes happen
 * in ModifyNickNameActivity, and a ModifyNickNameSuccessEvent received over EventBus updates the
 * label while the activity is registered, from setup until onDestroy.
 */
package com.lorrenia.app.afair.ui.account

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.event.ModifyNickNameSuccessEvent
import com.lorrenia.app.afair.utils.GlideUtils
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.picsel.TakePhotoDialog
import com.yalantis.ucrop.UCrop
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInfoActivity : BaseActivity<UserInfoViewModel, ViewDataBinding>() {

    override val mViewModel : UserInfoViewModel by viewModels()

    /**
     * The dialog is created on the first tap and the same instance is reused for every later tap.
     */
    private var mTakePhotoDialog : TakePhotoDialog ?= null
    private var mChoseFile : ValueCallback<Array<Uri>>?=null

    override fun initDataAndView() {
        EventBus.getDefault().register(this)

        RPToolbar.newBuilder(findViewById(R.id.mToolbar))
                .setBackImgClickListener {
                    onBackPressed()
                }.setBackIconIsShow(true).setToolBarTitle(R.string.user_info)

        findViewById<ImageView>(R.id.mIcon).click {
            showChoseImageDialog()
        }

        setUserInfo()
    }

    override fun initViewObserver() {
        super.initViewObserver()

        // A toast appears only when contentIfNotHandled is non-null. True shows the success text
        // and false shows the failure text.
        mViewModel.mUploadUserIcon.observe(this , Observer{
            it.contentIfNotHandled?.let{
                if (it) {
                    ToastUtils.showToast(this, "头像上传成功")
                } else {
                    ToastUtils.showToast(this, "头像上传失败")
                }
            }
        })
    }

    private fun showChoseImageDialog() {
        if (mTakePhotoDialog == null) {
            mTakePhotoDialog = TakePhotoDialog.newInstance()
        }
        mTakePhotoDialog?.show(supportFragmentManager, "TakePhoto")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cropped avatar: show it right away, then upload it
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // UCrop.getOutput returns the cropped image's Uri. If it is null, nothing is displayed
            // or uploaded.
            UCrop.getOutput(data!!)?.let {
                GlideUtils.loadCircleImage(this, it,
                        R.mipmap.head_personal,
                        R.mipmap.head_personal,
                        findViewById(R.id.mIcon))
                // The same Uri that was just displayed is passed to the view model. Its result
                // comes back through mUploadUserIcon, which initViewObserver watches.
                mViewModel.getAliOSSSTS(it)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun setUserInfo() {
        val userInfo = SPUtils.getUserInfo()

        // The same drawable is used as both the placeholder and the error image, so a missing or
        // failed avatar looks identical to one that is still loading.
        GlideUtils.loadCircleImage(this, userInfo?.icon ?: "",
                R.mipmap.head_personal,
                R.mipmap.head_personal,
                findViewById(R.id.mIcon))

        // If no user is saved, the safe-call yields null, and the TextView then shows no text.
        findViewById<TextView>(R.id.mTvNickName).text = userInfo?.name

        findViewById<TextView>(R.id.mTvPhoneNum).text = userInfo?.phoneNumber

        // The nickname is read from the saved user on each tap, so it holds a rename made since.
        findViewById<RelativeLayout>(R.id.mRlNickName).click {
            val intent = Intent(this, ModifyNickNameActivity::class.java).apply {
                this.putExtra("nickName" , SPUtils.getUserInfo()?.name)
            }
            startActivity(intent)
        }

    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_userinfo
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyNickNameSuccess(event: ModifyNickNameSuccessEvent) {
        findViewById<TextView>(R.id.mTvNickName).text = event.nickName
    }
}
