/*
 * Runs two phone-login network calls through the base class's request, each with its own callback:
 * one sends a verification code and the other logs in with phone, code and type. Both callbacks
 * have the same shape. onStart shows the loading dialog, and onSuccess hides it and publishes a
 * one-shot Event on that call's own LiveData. onFail hides it and toasts the server message, and
 * onError posts a fixed toast. Observers watch mSendCodeResult and mLoginResult for success, while
 * failures arrive only as toasts through mDefUIEvent.
 */
package com.lorrenia.app.afair.ui.account

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Event
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.viewmodel.RequestCallBack
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.bean.LoginRequest
import com.lorrenia.app.afair.model.UserInfo

class LoginViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * 发送验证码成功
     */
    val mSendCodeResult = MutableLiveData<Event<Boolean>>()
    /**
     * 登录成功
     */
    val mLoginResult = MutableLiveData<Event<UserInfo>>()

    /**
     * A service instance is obtained from RetrofitUtils on every request instead of being held in
     * a field.
     */
    fun getApiService(): ApiService {
        return RetrofitUtils.createServiceInstance(ApiService::class.java)
    }
    fun sendLoginCode(phone: String) {
        // Here the request body carries only the phone number, while phoneLogin passes phone, code
        // and type.
        request(
            getApiService().sendCode(
                LoginRequest(
                    phone
                )
            ), object : RequestCallBack<Entity<String>> {
                override fun onFinally() {
                    super.onFinally()
                }

                override fun onStart() {
                    // Each onStart shows the loading dialog; onSuccess and onFail hide it, and
                    // request() hides it after onError.
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<String>) {
                    isShowLoadingDialog(false)
                    // Only the fact of success is published, and the string payload in t is not
                    // read.
                    mSendCodeResult.value = Event(true)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mDefUIEvent.mToastEvent.value = Event(msg)
                }

                // A throwable shows a toast; mSendCodeResult is not set.
                override fun onError(throwable: Throwable) {
                    mDefUIEvent.mToastEvent.value = Event("服务器异常")
                }
            }
        )
    }
    /**
     * type is passed through unchanged inside LoginRequest, and its meaning is not checked here.
     */
    fun phoneLogin(phone: String, code: String, type: Int) {
        request(
            getApiService().phoneLogin(
                LoginRequest(
                    phone, code, type
                )
            ), object : RequestCallBack<Entity<UserInfo>> {
                override fun onFinally() {
                    super.onFinally()
                }

                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onSuccess(t: Entity<UserInfo>) {
                    isShowLoadingDialog(false)
                    // The UserInfo from the response body is passed on, and observers receive it
                    // once through the Event wrapper.
                    mLoginResult.value = Event(t.data)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    // msg comes from the failed response, so the toast shows the server's own
                    // wording, and code is not used.
                    mDefUIEvent.mToastEvent.value = Event(msg)
                }

                override fun onError(throwable: Throwable) {
                    mDefUIEvent.mToastEvent.value = Event("服务器异常")
                }
            }
        )
    }
}
