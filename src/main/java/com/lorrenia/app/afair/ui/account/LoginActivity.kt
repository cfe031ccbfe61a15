/*
 * Runs a login screen that takes a phone number and an SMS code, and checks each input on the
 * screen before passing it to LoginViewModel. A send-code tap goes through getCode to the view
 * model. When the view model reports a code result, startCountDown locks the send button for sixty
 * one-second ticks. A login result is saved through SPUtils, announced on EventBus, and then the
 * screen closes. The countdown subscription is kept in mDisposable so that onDestroy can stop it.
 */
package com.lorrenia.app.afair.ui.account

import android.os.Build
import android.view.View
import android.view.animation.AnimationUtils

import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding

import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.melvabex.mvvm_base.utils.DisplayUtils
import com.melvabex.mvvm_base.utils.RegexConstants
import com.melvabex.mvvm_base.utils.ToastUtils
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.model.event.RefreshUserInfoEvent
import com.lorrenia.app.afair.model.event.WebRefreshUserInfoEvent
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import com.lorrenia.app.afair.utils.SPUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus

class LoginActivity : BaseActivity<LoginViewModel, ViewDataBinding>() {
    override val mViewModel: LoginViewModel by viewModels()
    /**
     * Countdown length in seconds. It sets both how many ticks are taken and the first label
     * value.
     */
    private val mTimeCount: Long = 60
    /**
     * Holds the current countdown subscription so onDestroy can dispose it. Each new countdown
     * replaces it.
     */
    private var mDisposable: Disposable? = null

    override fun initDataAndView() {
        // setSystemUI is only called on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setSystemUI(this, true)
        }
        intent.getIntExtra("userType", 0)
        initClickListener()
        initFocusListener()
    }

    private fun initFocusListener() {
        // Gaining focus shows the clear icon and losing focus hides it. Either change resets the
        // red error colours left by a failed check.
        mEtPhone.setOnFocusChangeListener { _, hasFocus ->
            iCDelete.visibility = if (hasFocus) View.VISIBLE else View.GONE
            mEtPhone.setTextColor(resources.getColor(R.color.color_333333))
            mLine.setBackgroundColor(resources.getColor(R.color.color_EEEEEE))
        }
    }

    private fun initClickListener() {
        icBack.click {
            finish()
        }
        // Clears the number and restores the normal text and underline colours.
        iCDelete.click {
            mEtPhone.text = null
            mEtPhone.setTextColor(resources.getColor(R.color.color_333333))
            mLine.setBackgroundColor(resources.getColor(R.color.color_EEEEEE))
        }
        mBtnSendCode.click {
            getCode()
        }
        // The checks run in this order: empty phone, phone pattern, empty code, then the agreement
        // checkbox. The first failure shows a toast and returns, so phoneLogin runs only when all
        // four pass. Phone errors turn the text and underline red and shake the field, while a
        // code error only shakes the code field.
        mTvConfirm.click {
            val phoneNum = mEtPhone.text.toString()
            val code = mEtCode.text.toString()
            if (phoneNum.isEmpty()) {
                ToastUtils.showToast(this, "请输入您的手机号")
                mEtPhone.setTextColor(resources.getColor(R.color.color_E02020))
                mLine.setBackgroundColor(resources.getColor(R.color.color_E02020))
                val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                mEtPhone.startAnimation(anim)
                return@click
            }
            if (!RegexConstants.match(RegexConstants.REGEX_MOBILE_SIMPLE, phoneNum)) {
                ToastUtils.showToast(this, "请输入正确的手机号码")
                mEtPhone.setTextColor(resources.getColor(R.color.color_E02020))
                mLine.setBackgroundColor(resources.getColor(R.color.color_E02020))
                val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                mEtPhone.startAnimation(anim)
                return@click
            }
            if (code.isEmpty()) {
                ToastUtils.showToast(this, "请输入短信验证码")
                val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                mEtCode.startAnimation(anim)
                return@click
            }
            if (!mCheckBox.isChecked) {
                ToastUtils.showToast(this, "请先勾选阅读同意《用户协议》与《隐私条款》")
                return@click
            }
            // The userType extra falls back to 0 when it is absent.
            mViewModel.phoneLogin(phoneNum, code, intent.getIntExtra("userType", 0))
        }
        mTvUserAgreement.click {
            WebViewActivity.startWebActivity(H5Address.USER, this, "用户协议")
        }
        mTvTerms.click {
            WebViewActivity.startWebActivity(H5Address.PRIVACY, this, "隐私条款")
        }
    }

    /**
     * Uses the same phone checks as confirm, but an empty number only shakes the field and does
     * not turn it red. On success the colours are reset before the code is requested.
     */
    private fun getCode() {
        val phoneNum = mEtPhone.text.toString()
        if (phoneNum.isEmpty()) {
            ToastUtils.showToast(this, "请输入您的手机号")
            val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
            mEtPhone.startAnimation(anim)
            return
        }
        if (!RegexConstants.match(RegexConstants.REGEX_MOBILE_SIMPLE, phoneNum)) {
            ToastUtils.showToast(this, "请输入正确的手机号码")
            mEtPhone.setTextColor(resources.getColor(R.color.color_E02020))
            mLine.setBackgroundColor(resources.getColor(R.color.color_E02020))
            val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
            mEtPhone.startAnimation(anim)
            return
        }
        mEtPhone.setTextColor(resources.getColor(R.color.color_333333))
        mLine.setBackgroundColor(resources.getColor(R.color.color_EEEEEE))
        mViewModel.sendLoginCode(phoneNum)
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this, 300)
    }

    override fun initViewObserver() {
        // The countdown starts only when the view model delivers non-null content, not when the
        // button is tapped.
        mViewModel.mSendCodeResult.observe(this) { event ->
            event.contentIfNotHandled?.let {
                startCountDown()
            }
        }
        mViewModel.mLoginResult.observe(this){ event ->
            event.contentIfNotHandled?.let {
                SPUtils.saveUserInfo(it)
                // Without an eventid extra a plain RefreshUserInfoEvent is posted. With one,
                // WebRefreshUserInfoEvent carries that id instead.
                val eventId = intent.getStringExtra("eventid")
                if(eventId.isNullOrEmpty()){
                    EventBus.getDefault().post(RefreshUserInfoEvent())
                }else{
                    EventBus.getDefault().post(WebRefreshUserInfoEvent(eventId))
                }
                finish()
            }
        }
    }

    /**
     * Worked example with mTimeCount = 60: doOnSubscribe first shows 60 and disables the button.
     * interval then emits 0, 1, 2 and so on, and take(60) stops after index 59, so the label shown
     * by 60 - it - 1 counts from 59 down to 0. The button stays unclickable until the completion
     * or error handler turns it back on.
     */
    private fun startCountDown() {
        mDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .doOnSubscribe {
                mBtnSendCode.text = getString(R.string.reget_code, mTimeCount)
                mBtnSendCode.isClickable = false
            }.subscribeOn(AndroidSchedulers.mainThread())
            .take(mTimeCount)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mBtnSendCode.text = getString(R.string.reget_code, mTimeCount - it - 1)
                mBtnSendCode.setTextColor(resources.getColor(R.color.color_666666))
            }, {
                mBtnSendCode.isClickable = true
                mBtnSendCode.text = getString(R.string.get_code_again)
                mBtnSendCode.setTextColor(resources.getColor(R.color.color_14C287))
            }, {
                mBtnSendCode.text = getString(R.string.get_code_again)
                mBtnSendCode.isClickable = true
                mBtnSendCode.setTextColor(resources.getColor(R.color.color_14C287))
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops any remaining ticks from updating views after the activity is destroyed.
        mDisposable?.dispose()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }
}
