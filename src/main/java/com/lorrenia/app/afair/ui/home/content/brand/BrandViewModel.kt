/*
 * Holds three LiveData streams for a brand screen: the brand details, a page of booths and a page
 * of live sessions. Each fetch goes through request, whose callback posts loading on start and
 * then success, fail or error to the matching LiveData. The three streams are independent, so
 * their requests may run in any order or together without affecting each other's values.
 */
package com.lorrenia.app.afair.ui.home.content.brand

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
import com.lorrenia.app.afair.model.Brand
import com.lorrenia.app.afair.model.Live
import com.lorrenia.app.afair.model.Page

class BrandViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    /**
     * A service is created per ViewModel, and getRepo returns an empty NoRepository, so each call
     * in this class uses this service directly.
     */
    val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)

    val mBrand: MutableLiveData<Result<Brand>> = MutableLiveData()
    val mBoothList: MutableLiveData<Result<List<Booth>>> = MutableLiveData()
    val mLiveList: MutableLiveData<Result<List<Live>>> = MutableLiveData()

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    fun getBrand(id: String) {
        request(
            apiService.getBrand(id),
            object : RequestCallBack<Entity<Brand>> {
                override fun onSuccess(t: Entity<Brand>) {
                    mBrand.postValue(Result.success(t.data))
                }

                override fun onFail(msg: String, code: Int) {
                    mBrand.postValue(Result.fail(msg, code))
                }

                override fun onStart() {
                    // postValue may be called from any thread, but if success is posted before the
                    // main thread runs, observers get only the later value and miss the loading
                    // state.
                    mBrand.postValue(Result.loading())
                }

                override fun onError(throwable: Throwable) {
                    // The throwable is dropped, so observers see an error state without its cause.
                    mBrand.postValue(Result.error())
                }
            }
        )
    }

    fun getBoothList(mPage: Int, loadSize: Int, id: String) {
        request(apiService.getBoothList(id, page = mPage, size = loadSize),
            object : RequestCallBack<Entity<Page<Booth>>> {
                override fun onSuccess(t: Entity<Page<Booth>>) {
                    // Only the page's list is posted, and the rest of the Page wrapper is
                    // discarded.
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
            }
        )
    }

    fun getLiveList(mPage: Int, loadSize: Int, id: String?, boothId: String? = null) {
        // boothId is passed first, ahead of id, following the positional order of
        // ApiService.getLiveList rather than this method's parameters, and either may be null.
        request(apiService.getLiveList(boothId, id, page = mPage, size = loadSize),
            object : RequestCallBack<Entity<Page<Live>>> {
                override fun onSuccess(t: Entity<Page<Live>>) {
                    mLiveList.postValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mLiveList.postValue(Result.fail(msg, code))
                }

                override fun onStart() {
                    mLiveList.postValue(Result.loading())
                }

                override fun onError(throwable: Throwable) {
                    mLiveList.postValue(Result.error())
                }
            }
        )
    }
}
