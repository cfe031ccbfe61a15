/*
 * Collects a company's name, legal person and company code plus a cropped business-license image,
 * then submits them through the view model. The image path runs from TakePhotoDialog to the UCrop
 * result in onActivityResult, which previews it and passes it to getAliOSSSTS. The mUpload
 * observer then stores the returned key in imgKey, which the confirm button requires before it
 * calls postCompanyInfo. When postCompany succeeds, the cached user is updated, the state screen
 * opens and this screen closes. A cached user whose role is not 7 is shown a dialog on entry whose
 * confirm logs them out.
 */
package com.lorrenia.app.afair.ui.mine.buyeradmin

import android.content.Intent
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.melvabex.mvvm_base.base.Status
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.event.LogoutEvent
import com.lorrenia.app.afair.model.event.RefreshUserInfoEvent
import com.lorrenia.app.afair.utils.GlideUtils
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.CancelSignUpDialog
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener
import com.lorrenia.app.afair.widget.picsel.TakePhotoDialog
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.activity_buyeradmin_post.*
import org.greenrobot.eventbus.EventBus

/**
 * 采购商认证页面
 */
class BuyerAdminPostActivity : BaseActivity<BuyerAdminViewModel, ViewDataBinding>() {

    /**
     * The activity-scoped view model serves both the image upload and the form submit;
     * initViewObserver watches its mUpload and postCompany LiveData.
     */
    override val mViewModel: BuyerAdminViewModel by viewModels()

    private var mTakePhotoDialog: TakePhotoDialog? = null

    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    /**
     * Key of the uploaded license image. Only the mUpload observer sets it, and the confirm check
     * blocks submission while it is null or empty.
     */
    private var imgKey: String? = null

    private var mCancelSignUpDialog: CancelSignUpDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_buyeradmin_post
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar)
                .setBackImgClickListener {
                    onBackPressed()
                }
                .setBackIconIsShow(true)
                .setRightImgClickListener {
                    showShareDialog()
                }
                .setRightImgIsShow(false)
                .setToolBarTitle("企业认证")

        // With no cached user the dialog is skipped. Any cached role other than 7 opens it
        // straight away, before the form is used.
        val userInfo = SPUtils.getUserInfo()
        if (userInfo != null) {
            if (userInfo.role != 7) {
                showRemoveDialog()
            }
        }

        img.click {
            showChoseImageDialog()
        }

        // Fields are checked in order: name, legal person, company code, image key. The first
        // empty one stops the submit, and for text fields its own hint becomes the toast, so each
        // tap shows at most one message.
        mTvConfirm.click {
            if (name.text.isNullOrEmpty()) {
                ToastUtils.showToast(this, name.hint.toString())
                return@click
            }
            if (LegalPerson.text.isNullOrEmpty()) {
                ToastUtils.showToast(this, LegalPerson.hint.toString())
                return@click
            }
            if (companyCode.text.isNullOrEmpty()) {
                ToastUtils.showToast(this, companyCode.hint.toString())
                return@click
            }
            if (imgKey.isNullOrEmpty()) {
                ToastUtils.showToast(this, "请上传营业执照")
                return@click
            }
            // The check above guarantees imgKey is non-empty here, so the !! cannot throw.
            mViewModel.postCompanyInfo(LegalPerson.text.toString(), imgKey!!, name.text.toString(), companyCode.text.toString())
        }
    }


    private fun showRemoveDialog() {
        // The dialog is built and configured once, then reused; later calls only show it again.
        if (mCancelSignUpDialog == null) {
            mCancelSignUpDialog = CancelSignUpDialog(this)
            mCancelSignUpDialog?.setTitle("提交失败")
            mCancelSignUpDialog?.setContent("该企业已有认证管理员，请联系管理员\n将您添加为企业成员")
            mCancelSignUpDialog?.setmConfirm("知道了")
            mCancelSignUpDialog?.setmTvCancel("取消")
            // Confirm clears the stored session and posts LogoutEvent to EventBus subscribers
            // before closing this screen.
            mCancelSignUpDialog?.setOnConfirmClick {
                // 退出登录
                SPUtils.exit()
                EventBus.getDefault().post(LogoutEvent())
                finish()
            }
        }
        mCancelSignUpDialog?.show()
    }


    override fun initViewObserver() {
        super.initViewObserver()
        mViewModel.postCompany.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    ToastUtils.showToast(this, "提交审核成功")
                    // The cached model is changed, then saved back before RefreshUserInfoEvent is
                    // posted, so anything reloading from SPUtils on that event reads the new
                    // state.
                    val model = SPUtils.getUserInfo()

                    model?.state = 1
                    // 进入审核状态页面
                    startActivity(Intent(this, BuyerAdminStateActivity::class.java))

                    SPUtils.saveUserInfo(model)
                    EventBus.getDefault().post(RefreshUserInfoEvent())
                    finish()
                }
                Status.FAIL -> {
                    it.msg?.let { it1 -> ToastUtils.showToast(this, it1) }
                }
                else -> {}
            }
        })

        // Results of the upload started in onActivityResult arrive here, and the returned data
        // becomes the key the confirm button checks.
        mViewModel.mUpload.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    imgKey = it.data
                    ToastUtils.showToast(this, "上传成功")
                }
                Status.FAIL -> {
                    imgKey = it.data
                    it.msg?.let { it1 -> ToastUtils.showToast(this, it1) }
                }
                else -> {}
            }
        })
    }


    /**
     * 选择营业执照图片
     */
    private fun showChoseImageDialog() {
        // The same dialog instance is reused across taps and shown under the "TakePhoto" tag.
        if (mTakePhotoDialog == null)
            mTakePhotoDialog = TakePhotoDialog.newInstance()
        mTakePhotoDialog!!.show(supportFragmentManager, "TakePhoto")
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results with the UCrop request code are handled; cancelled crops and
        // other request codes leave imgKey unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                UCrop.REQUEST_CROP -> {
                    val imageUri = UCrop.getOutput(data!!)
                    // A null crop output skips both steps. Otherwise the preview is loaded into
                    // mIcon, and the same Uri goes to getAliOSSSTS, whose outcome returns through
                    // mUpload.
                    imageUri?.apply {
                        GlideUtils.loadImage(this@BuyerAdminPostActivity, this, imageView = mIcon)
                        mViewModel.getAliOSSSTS(this)
                    }
                }
            }
        }
    }

    /**
     * 分享
     */
    private fun showShareDialog() {
        if (shareBottomSheetDialog == null) {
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
    }

}
