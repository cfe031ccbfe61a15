/*
 * Loads a sub-pavilion's details, its brand halls and one page of its booths from ApiService,
 * exposing each as a LiveData of Result. Each fetch passes a Retrofit call to
 * BaseViewModel.request with a callback that posts loading on start, then success, fail or error
 * to its own LiveData. The three streams are independent and can be requested in any order. The
 * repository is an empty NoRepository, and all network work goes through apiService.
 */
package com.lorrenia.app.afair.ui.home.content.sub

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Result
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.viewmodel.RequestCallBack
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.model.Hall
import com.lorrenia.app.afair.model.Page
import com.lorrenia.app.afair.model.SubPavilionInfo

class SubViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * Created once with the ViewModel and shared by all three fetch methods.
     */
    val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)//创建一个请求接口类对象

    val mSubPavilionInfo = MutableLiveData<Result<SubPavilionInfo>>()
    val mBrand = MutableLiveData<Result<List<Hall>>>()
    val mBoothList = MutableLiveData<Result<List<Booth>>>()

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    fun getSubPavilionInfo(id: String) {
        request(apiService.getSubPavilionInfo(id), object : RequestCallBack<Entity<SubPavilionInfo>> {
            override fun onSuccess(t: Entity<SubPavilionInfo>) {
                // Unwraps the Entity and posts its data as is. postValue lets the callback run off
                // the main thread, but posts in quick succession can collapse, so observers may
                // never see the loading state.
                mSubPavilionInfo.postValue(Result.success(t.data));
            }

            override fun onFail(msg: String, code: Int) {
                mSubPavilionInfo.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                mSubPavilionInfo.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                // The throwable is dropped, so observers get an error state with no cause
                // attached.
                mSubPavilionInfo.postValue(Result.error())
            }

            override fun onFinally() {
                super.onFinally()
            }
        })
    }

    fun getBrandList(id: String) {
        request(apiService.getBrandList(id),object : RequestCallBack<Entity<Page<Hall>>> {
            override fun onSuccess(t: Entity<Page<Hall>>) {
                // Only the page's list is kept, and any other Page fields are discarded.
                mBrand.postValue(Result.success(t.data.list))
            }

            override fun onFail(msg: String, code: Int) {
                mBrand.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                mBrand.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                mBrand.postValue(Result.error())
            }

            override fun onFinally() {
                super.onFinally()
            }

        })
    }

    /**
     * The id goes in the second argument, and mPage and loadSize pass through unchanged. Each
     * result replaces the previous list, so observers must append pages themselves.
     */
    fun getBoothList(id: String, mPage: Int, loadSize: Int) {
        request(apiService.getBoothList(null, id, null, mPage, loadSize, false),object : RequestCallBack<Entity<Page<Booth>>> {
            override fun onSuccess(t: Entity<Page<Booth>>) {
                mBoothList.postValue(Result.success(t.data.list))
            }

            override fun onFail(msg: String, code: Int) {
                mBoothList.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                mBoothList.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                mBoothList.postValue(Result.error())
            }

            override fun onFinally() {
                super.onFinally()
            }

        })
    }
}
