/*
 * Shows the signed-in user's stored enterprise-verification details under a toolbar with a back
 * button. Setup builds the toolbar with the RPToolbar builder, then fills six text views from the
 * user record in SPUtils. The share dialog is created lazily by showShareDialog, which is the
 * toolbar's right-image listener.
 */
package com.lorrenia.app.afair.ui.mine.buyer

import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.viewmodel.NoViewModel
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener

class BuyerSuccessActivity : BaseActivity<NoViewModel, ViewDataBinding>() {
    override fun getLayoutId(): Int = R.layout.activity_buyer_success

    /**
     * Stays null until showShareDialog first runs, so later calls reuse the same instance.
     */
    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null

    override val mViewModel: NoViewModel by viewModels()


    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        val mToolbar: Toolbar = findViewById(R.id.mToolbar)
        // The back icon is shown and calls onBackPressed; the right image is hidden, though its
        // listener is still set.
        RPToolbar.newBuilder(mToolbar)
            .setBackImgClickListener { onBackPressed() }.setBackIconIsShow(true)
            .setRightImgIsShow(false)
            .setRightImgClickListener { showShareDialog() }
            .setToolBarTitle("企业认证")
        // When no user record is stored, every field keeps its layout default.
        val userInfo = SPUtils.getUserInfo()
        if (userInfo != null) {
            findViewById<TextView>(R.id.name).text = userInfo.name
            findViewById<TextView>(R.id.account).text = userInfo.phoneNumber
            findViewById<TextView>(R.id.card).text = userInfo.title
            findViewById<TextView>(R.id.domain).text = userInfo.domain
            findViewById<TextView>(R.id.company).text = userInfo.companyName
            findViewById<TextView>(R.id.companyAdmin).text = userInfo.companyAdmin
        }
    }


    private fun showShareDialog() {
        // The dialog is built only while the field is null, with a listener whose callbacks all
        // have empty bodies.
        if (shareBottomSheetDialog == null) shareBottomSheetDialog =
            ShareBottomSheetDialog(this, object : ShareListener {
                override fun sharePYQ() {

                }

                override fun shareWX() {

                }

                override fun shareQQ() {
                }

                override fun shareWeiBo() {
                }

                override fun shareCopyLink() {
                }

                override fun dismiss() {
                }

            }
            )

    }
}
