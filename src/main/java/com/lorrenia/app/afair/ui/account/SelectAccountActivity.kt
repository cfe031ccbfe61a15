/*
 * Lets the user pick one of three account kinds and opens LoginActivity with a matching "userType"
 * value (0, 1 or 2) plus the "eventid" extra copied from the intent that started this screen. It
 * registers with EventBus during setup and unregisters in onDestroy. Either login-refresh event
 * closes the screen, so it does not stay on the back stack once a login succeeds.
 */
package com.lorrenia.app.afair.ui.account

import android.content.Intent
import android.os.Build
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.DisplayUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.model.event.RefreshUserInfoEvent
import com.lorrenia.app.afair.model.event.WebRefreshUserInfoEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectAccountActivity : BaseActivity<LoginViewModel, ViewDataBinding>() {

    override val mViewModel : LoginViewModel by viewModels()

    /**
     * These values are sent as the "userType" extra. Exhibitor is 1 and Buyer is 2, so the
     * constants do not follow the order of the click handlers below.
     */
    companion object {
        const val Personal = 0
        const val Exhibitor = 1
        const val Buyer = 2
    }

    override fun initDataAndView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setSystemUI(this, true)
        }

        // This call pairs with the unregister in onDestroy. Without it, neither onLoginSuccess
        // handler would ever run.
        EventBus.getDefault().register(this)

        initClickListener()
    }

    private fun initClickListener() {
        findViewById<ImageView>(R.id.icBack).click {
            finish()
        }

        findViewById<RelativeLayout>(R.id.mPersonal).click {
            val intent = Intent(this, LoginActivity::class.java).apply {
                this.putExtra("userType", Personal)
                // The id is read from the intent that opened this screen. If that intent had no
                // "eventid", getStringExtra returns null, and null is what gets passed on.
                putExtra("eventid", this@SelectAccountActivity.intent.getStringExtra("eventid"))
            }
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.mBuyer).click {
            val intent = Intent(this, LoginActivity::class.java).apply {
                this.putExtra("userType", Buyer)
                putExtra("eventid", this@SelectAccountActivity.intent.getStringExtra("eventid"))
            }
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.mExhibitor).click {
            val intent = Intent(this, LoginActivity::class.java).apply {
                this.putExtra("userType", Exhibitor)
                putExtra("eventid", this@SelectAccountActivity.intent.getStringExtra("eventid"))
            }
            startActivity(intent)
        }
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this, 300L)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_account
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initViewObserver() {

    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both handlers have the same name and differ only in their event type. EventBus picks the
     * handler by parameter type, so either event finishes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: RefreshUserInfoEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: WebRefreshUserInfoEvent) {
        finish()
    }
}
