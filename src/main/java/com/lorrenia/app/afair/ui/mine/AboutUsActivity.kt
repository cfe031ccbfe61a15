/*
 * Builds the About Us screen: a toolbar with a back button, two links and the installed version
 * name. The links open the user agreement and the privacy terms in WebViewActivity. It also reads
 * the user info stored by SPUtils, which MineViewModel saves after a profile fetch. With none
 * stored, it hides the mRlClearCache row; otherwise mTvCache shows that info's serviceNumber.
 */
package com.lorrenia.app.afair.ui.mine

import android.annotation.SuppressLint
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.viewmodel.NoViewModel
import com.melvabex.mvvm_base.utils.Utils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.RPToolbar

class AboutUsActivity: BaseActivity<NoViewModel, ViewDataBinding>() {

    override val mViewModel: NoViewModel by viewModels()

    @SuppressLint("SetTextI18n")
    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById<View>(R.id.mToolbar) as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle(R.string.aboutus)

        findViewById<TextView>(R.id.mTvAgreement).click {
            WebViewActivity.startWebActivity(H5Address.USER,this,"用户服务协议")
        }

        findViewById<TextView>(R.id.mTvTerms).click {
            WebViewActivity.startWebActivity(H5Address.PRIVACY,this,"隐私条款")
        }

         findViewById<TextView>(R.id.mVersion).text = "当前版本："+ Utils.getAppVersionName(this)

        // The info is read once, when the screen is built, so a login or logout while the screen
        // stays open does not change what it shows.
        val info = SPUtils.getUserInfo()
        if(info == null){
            findViewById<RelativeLayout>(R.id.mRlClearCache).visibility = View.GONE
        }

        info?.let {
            findViewById<TextView>(R.id.mTvCache).text = info.serviceNumber
        }



    }

    override fun getLayoutId(): Int {
        return R.layout.activity_aboutus
    }


    /**
     * Returns -1 in place of a binding variable id, which goes with the NoViewModel used by this
     * screen.
     */
    override fun getMViewModelVariableId(): Int {
        return -1
    }

}
