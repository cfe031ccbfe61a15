/*
 * Fetches one page of booths and publishes each stage of the request as a Result on mBoothList,
 * which the screen observes. The base class's request helper runs the call and reports through the
 * callback, and each callback method posts the matching loading, success, fail or error state.
 * postValue is used so that a callback running off the main thread can still update the LiveData.
 */
package com.lorrenia.app.afair.ui.home.content.booth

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
import com.lorrenia.app.afair.model.Page

class AllBoothViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)
    val mBoothList = MutableLiveData<Result<List<Booth>>>()
    /**
     * A new, empty NoRepository is returned on every call.
     */
    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * The arguments are passed on in the order id, key, page, size, which differs from this
     * method's own parameter order. The first argument is fixed at null and the last at false.
     */
    fun getBoothList(id: String,mPage: Int, loadSize: Int, key: String) {
        request(
            apiService.getBoothList(null,id, key, mPage, loadSize, false),
            object : RequestCallBack<Entity<Page<Booth>>> {
                override fun onSuccess(t: Entity<Page<Booth>>) {
                    // Only the page's list goes to observers, and any other fields of the Page are
                    // dropped.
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

            })
    }
}
