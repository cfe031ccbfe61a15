/*
 * Fetches a page of Live items through ApiService and publishes each stage of the request to
 * mLiveList as a Result: loading on start, the page's list on success, fail with message and code,
 * or error when a throwable is reported. The base class's request runs the call and drives the
 * callback. Because postValue hands values to the main thread, a value posted before the previous
 * one is dispatched replaces it, so observers may never see the loading state.
 */
package com.lorrenia.app.afair.ui.forum

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Result
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.viewmodel.RequestCallBack
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.model.Live
import com.lorrenia.app.afair.model.Page

class ForumViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    companion object {
        //大会
        const val Summit = 0
        //直播
        const val Live = 1
    }
    /**
     * The service is built once, when the view model is constructed, and reused for every
     * getLiveList call.
     */
    val apiService: ApiService = RetrofitUtils.createServiceInstance(ApiService::class.java)

    val mLiveList: MutableLiveData<Result<List<Live>>> = MutableLiveData()

    override fun getRepo(): NoRepository = NoRepository()

    /**
     * mPage, loadSize and type go unchanged into the service call, and only the list inside the
     * returned Page reaches mLiveList, so any other Page fields are dropped here.
     */
    fun getLiveList(mPage: Int, loadSize: Int, type: Int) {
        request(
                apiService.getLiveList(page = mPage, size = loadSize, type = type),
                object : RequestCallBack<Entity<Page<Live>>> {
                    override fun onFinally() {
                        super.onFinally()
                    }

                    override fun onSuccess(t: Entity<Page<Live>>) {
                        mLiveList.postValue(Result.success(t.data.list))
                    }

                    // msg and code are passed on as they are, so observers can tell a failed
                    // response apart from the thrown error handled below.
                    override fun onFail(msg: String, code: Int) {
                        mLiveList.postValue(Result.fail(msg, code))
                    }

                    override fun onStart() {
                        mLiveList.postValue(Result.loading())
                    }

                    override fun onError(throwable: Throwable) {
                        mLiveList.postValue(Result.error())
                    }
                })
    }

}
