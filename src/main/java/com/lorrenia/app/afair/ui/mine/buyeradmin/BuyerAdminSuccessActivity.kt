/*
 * Shows a certified company's admin details from two sources: the cached SPUtils user fills name,
 * account, title and company, and the company record fetched through the view model fills credit
 * code, legal person and licence image. Both sources set company.text, so the name shown is
 * whichever write happens last. The observer ignores a result whose data is null, leaving the
 * cached values in place.
 */
package com.lorrenia.app.afair.ui.mine.buyeradmin

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.utils.GlideUtils
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener
import kotlinx.android.synthetic.main.activity_buyeradmin_success.*

class BuyerAdminSuccessActivity : BaseActivity<BuyerAdminViewModel, ViewDataBinding>() {
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null
    override val mViewModel: BuyerAdminViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.activity_buyeradmin_success
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setRightImgIsShow(false)
            .setRightImgClickListener { showShareDialog() }
            .setToolBarTitle("企业认证")

        val userInfo = SPUtils.getUserInfo()

        // A null cached user skips all four fields, so they keep their layout text.
        userInfo?.let {
            name.text = it.name
            account.text = it.phoneNumber
            card.text = it.title
            company.text = it.companyName
        }
    }

    override fun initViewObserver() {
        super.initViewObserver()
        // The fetch starts before the observer is attached. Because LiveData redelivers its latest
        // value to a new observer, a result that is already finished is not lost.
        mViewModel.fetchCompanyInfo()
        mViewModel.companyInfo.observe(this, Observer {
            val data = it.data
            data?.run {
                company.text = this.name
                companyCode.text = this.uscc
                LegalPerson.text = this.legalPerson

                // A null license is replaced with an empty string before being loaded into img.
                GlideUtils.loadImage(
                    this@BuyerAdminSuccessActivity,
                    this.license ?: "",
                    imageView = img
                )
            }
        })
    }

    private fun showShareDialog() {
        // The dialog is created once on the first call and reused afterwards.
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog =
                    ShareBottomSheetDialog(this, object : ShareListener {
                        override fun sharePYQ() {
                        }

                        override fun shareQQ() {
                        }

                        override fun shareWX() {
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
