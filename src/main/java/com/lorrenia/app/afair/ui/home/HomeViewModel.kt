/*
 * Loads the home screen's banners, a single banner from getSmallId and paged lists of halls,
 * booths and news through ApiService, and publishes each request's progress in its own LiveData as
 * a Result. Every get method passes an API call and a RequestCallBack to the base class's request.
 * The callback turns onStart, onSuccess, onFail and onError into loading, success, fail and error
 * results. For paged responses, observers receive only data.list, not the page wrapper.
 */
package com.lorrenia.app.afair.ui.home

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Result
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.viewmodel.RequestCallBack
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.model.Banner
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.model.Hall
import com.lorrenia.app.afair.model.News
import com.lorrenia.app.afair.model.Page

class HomeViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    override fun getRepo() = NoRepository()
    /**
     * Created once per view model and shared by all the requests below.
     */
    val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)
    /**
     * Each field holds the latest Result for one request type. Calling the same method again
     * overwrites it, so overlapping calls of one method all publish into the same field.
     */
    val mBanner: MutableLiveData<Result<MutableList<Banner>>> = MutableLiveData()
    val mSmallId: MutableLiveData<Result<Banner>> = MutableLiveData()
    val mHallListEvent: MutableLiveData<Result<List<Hall>>> = MutableLiveData()
    val mBoothList: MutableLiveData<Result<MutableList<Booth>>> = MutableLiveData()
    val mNewsListEvent: MutableLiveData<Result<List<News>>> = MutableLiveData()

    /**
     * Unlike the other methods, loading and success here are assigned through value, which
     * LiveData allows only on the main thread and delivers at once. Fail and error are posted and
     * delivered later.
     */
    fun getBanner(type: Int) {
        request(apiService.getBanner(type = type), object : RequestCallBack<Entity<Page<Banner>>> {
            override fun onStart() {
                mBanner.value = Result.loading()
            }

            override fun onSuccess(t: Entity<Page<Banner>>) {
                mBanner.value = Result.success(t.data.list)
            }

            override fun onFail(msg: String, code: Int) {
                mBanner.postValue(Result.fail(msg,code))
            }

            override fun onError(throwable: Throwable) {
                mBanner.postValue(Result.error())
            }

        })
    }
    fun getSmallId(){
        request(apiService.getSmallId(),object : RequestCallBack<Entity<Banner>>{
            override fun onSuccess(t: Entity<Banner>) {
                // postValue hands the value to the main thread. If loading and success are both
                // posted before it runs, observers see only success.
                mSmallId.postValue(Result.success(t.data))
            }

            override fun onFail(msg: String, code: Int) {
                mSmallId.postValue(Result.fail(msg,code))
            }

            override fun onStart() {
                mSmallId.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                mSmallId.postValue(Result.error())
            }

        })
    }
    fun getHallList(mPage: Int, loadSize: Int) {
        request(
            apiService.getHallList(page = mPage, size = loadSize), object :
                RequestCallBack<Entity<Page<Hall>>> {
                override fun onSuccess(t: Entity<Page<Hall>>) {
                    // Only the list inside the page wrapper reaches observers, so callers keep
                    // track of mPage themselves.
                    mHallListEvent.postValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mHallListEvent.postValue(Result.fail(msg, code))
                }

                override fun onStart() {
                    mHallListEvent.postValue(Result.loading())
                }

                override fun onError(throwable: Throwable) {
                    mHallListEvent.postValue(Result.error())
                }

            }
        )
    }

    /**
     * 获取展位列表
     */
    fun getBoothList(mPage: Int, loadSize: Int, topFlag: Boolean = false) {
        // The first three arguments are passed as null, and mPage, loadSize and topFlag fill the
        // rest in order; topFlag stays false unless the caller sets it.
        request(
            apiService.getBoothList(
                null,
                null,
                null,
                mPage,
                loadSize,
                topFlag
            ), object :
                RequestCallBack<Entity<Page<Booth>>> {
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

            }
        )
    }

    /**
     * 获取资讯列表
     */
    fun getNewsList(mPage: Int, loadSize: Int) {
        request(
            apiService.getNewsList(
                page = mPage,
                size = loadSize
            ), object :
                RequestCallBack<Entity<Page<News>>> {
                override fun onSuccess(t: Entity<Page<News>>) {
                    mNewsListEvent.postValue(Result.success(t.data.list))
                }

                override fun onFail(msg: String, code: Int) {
                    mNewsListEvent.postValue(Result.fail(msg, code))
                }

                override fun onStart() {
                    mNewsListEvent.postValue(Result.loading())
                }

                override fun onError(throwable: Throwable) {
                    mNewsListEvent.postValue(Result.error())
                }

            }
        )
    }

    companion object {
        const val HOME = 0
        const val HALL = 1
    }
}
