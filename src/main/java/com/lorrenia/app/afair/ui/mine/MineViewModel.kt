/*
 * Fetches the signed-in user's profile and reports each stage of the request as a Result in
 * mUserInfoEvent. It posts loading when the request starts, then success, fail with the server's
 * message and code, or error when an exception is thrown. A successful fetch is also written to
 * SPUtils. AboutUsActivity and SettingActivity read the user info from there, so those screens
 * reflect it after this call succeeds.
 */
package com.lorrenia.app.afair.ui.mine

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Result
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.viewmodel.RequestCallBack
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.model.UserInfo
import com.lorrenia.app.afair.utils.SPUtils

class MineViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)

    //用户信息
    val mUserInfoEvent = MutableLiveData<Result<UserInfo>>()

    fun getUserInfo() {
        request(apiService.getUserInfo(), object : RequestCallBack<Entity<UserInfo>> {
            override fun onStart() {
                mUserInfoEvent.value = Result.loading()
            }

            override fun onSuccess(t: Entity<UserInfo>) {
                mUserInfoEvent.value = Result.success(t.data)
                SPUtils.saveUserInfo(t.data)
            }

            override fun onFail(msg: String, code: Int) {
                mUserInfoEvent.value = Result.fail(msg, code)
            }

            override fun onError(throwable: Throwable) {
                mUserInfoEvent.value = Result.error()
            }
        })
    }
}
