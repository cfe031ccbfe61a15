/*
 * Shows the passed company certification screen. initDataAndView sets up the toolbar with a back
 * action and a title, then copies the stored user's profile into the layout's text views. The
 * share dialog is built only when the right toolbar image's click handler calls showShareDialog,
 * and that instance is kept for later calls.
 */
package com.lorrenia.app.afair.ui.mine.exhibitor

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import android.widget.TextView
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.viewmodel.NoViewModel
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.RPToolbar
import com.lorrenia.app.afair.widget.ShareBottomSheetDialog
import com.lorrenia.app.afair.widget.ShareListener

/**
 * Description：认证通过
 */
class ExhibitorSuccessActivity : BaseActivity<NoViewModel, ViewDataBinding>() {
    override fun getLayoutId(): Int = R.layout.activity_exhibitor_success

    override val mViewModel: NoViewModel by viewModels()

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        val toolbar = findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setRightImgIsShow(false)
            .setRightImgClickListener {
                showShareDialog()
            }
            .setToolBarTitle("企业认证")

        // When no user info is stored, the whole block is skipped and the text views keep whatever
        // the layout defines.
        SPUtils.getUserInfo()?.let { user ->
            findViewById<TextView>(R.id.name).text = user.name
            // Account and phone both show the phone number.
            findViewById<TextView>(R.id.account).text = user.phoneNumber
            findViewById<TextView>(R.id.phone).text = user.phoneNumber
            // The card label is fixed and does not depend on the user.
            findViewById<TextView>(R.id.card).text = "参展商"
            // A missing domain or company name shows as a dash instead of an empty field.
            findViewById<TextView>(R.id.domain).text = user.domain ?: "—"
            findViewById<TextView>(R.id.company).text = user.companyName ?: "—"
        }

    }

    private var shareBottomSheetDialog: ShareBottomSheetDialog? = null
    private fun showShareDialog() {
        // The null check means the dialog is built only once; later calls reuse the same object
        // for the activity's lifetime.
        if (shareBottomSheetDialog == null) {
            shareBottomSheetDialog = ShareBottomSheetDialog(this,
                object : ShareListener {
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
