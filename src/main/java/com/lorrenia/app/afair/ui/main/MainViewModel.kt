/*
 * Holds the main screen's latest app version info, fetched from the server through ApiService.
 * appVersion() starts the request with the base request() helper. Only the success callback writes
 * to mAppVersionInfo, wrapping the data in an Event. The start, failure and error callbacks do
 * nothing, so observers hear only about successful fetches.
 */
package com.lorrenia.app.afair.ui.main

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Event
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.viewmodel.RequestCallBack
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.model.AppVersionInfo

class MainViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * 最新版本信息
     */
    val mAppVersionInfo = MutableLiveData<Event<AppVersionInfo>>()


    fun saveLoginRecord() {


    }

    private val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)

    fun appVersion() {
        request(apiService.appVersion(0), object : RequestCallBack<Entity<AppVersionInfo>> {
            override fun onStart() {
            }

            override fun onSuccess(t: Entity<AppVersionInfo>) {
                // Assigning value rather than calling postValue needs this callback to run on the
                // main thread, because LiveData allows setValue only there.
                mAppVersionInfo.value = Event(t.data)
            }

            override fun onFail(msg: String, code: Int) {

            }

            override fun onError(throwable: Throwable) {

            }
        })
    }

}
