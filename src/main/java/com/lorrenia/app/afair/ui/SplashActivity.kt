/*
 * Shows a portrait splash screen, asks for the phone-state permission, and after a two-second
 * delay opens either MainActivity or a FirstOpenDialog, which appears until the first-open flag is
 * saved. Both granting and denying the permission lead to startMain, so the answer never blocks
 * navigation. The delayed step runs on the shared mHandler. If the screen stops before that step
 * runs, onStop cancels it and closes the activity.
 */
package com.lorrenia.app.afair.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.databinding.ViewDataBinding
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.viewmodel.NoViewModel
import com.melvabex.mvvm_base.utils.DisplayUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.ui.main.MainActivity
import com.lorrenia.app.afair.utils.SPUtils
import com.lorrenia.app.afair.widget.FirstOpenDialog
import com.yanzhenjie.permission.AndPermission

class SplashActivity : BaseActivity<NoViewModel, ViewDataBinding>() {
    private var mHandler: Handler? = null
    private val viewModel by lazy { createViewModel(this, NoViewModel::class.java) }
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override val mViewModel: NoViewModel
        get() = viewModel

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation is requested before super.onCreate runs, so the base class builds the
        // screen already locked to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setSystemUI(this, true)
        }
        // The handler is kept in a field so onStop can cancel the delayed navigation that
        // startMain posts.
        mHandler = Handler()
        // The granted and denied branches both call startMain, so the app continues whatever the
        // user answers.
        AndPermission.with(this).runtime().permission(arrayOf(Manifest.permission.READ_PHONE_STATE))
            .onGranted {
                startMain()
            }
            .onDenied {
                startMain()
            }
            .start()
    }

    private fun startMain() {

        // If onStop runs within these 2000 ms, the callback is removed and never fires.
        mHandler?.postDelayed({
            // Until saveFirstOpen is called, every launch shows the first-open dialog instead of
            // going to MainActivity.
            if (SPUtils.isFirstOpen()) {
                showFirstOpenDialog()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                finish()
            }
        }, 2000)
    }

    /**
     * 首次打开时显示的弹层
     */
    private var mFirstOpenDialog: FirstOpenDialog? = null
    /**
     * The dialog is built once and reused, so later calls only show it again with the same click
     * handlers.
     */
    private fun showFirstOpenDialog() {
        if (mFirstOpenDialog == null) {
            mFirstOpenDialog = FirstOpenDialog(this)
            // Cancelling closes the splash without saving the flag, so the dialog appears again on
            // the next launch.
            mFirstOpenDialog?.setOnCancelClick {
                finish()
            }
            mFirstOpenDialog?.setOnConfirmClick {
                // Saving the flag before leaving makes later launches skip the dialog and go
                // straight to MainActivity after the delay.
                SPUtils.saveFirstOpen()
                startActivity(Intent(this, MainActivity::class.java))
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                finish()
            }
        }
        mFirstOpenDialog?.show()
    }

    /**
     * Leaving the screen while the delay is pending drops it and finishes the activity. Setting
     * mHandler to null makes this cleanup run at most once.
     */
    override fun onStop() {
        super.onStop()
        if (mHandler != null) {
            mHandler?.removeCallbacksAndMessages(null)
            mHandler = null
            finish()
        }
    }
}
