/*
 * Fetches the user's followed booths and exhibits page by page and publishes each request's
 * progress as a Result on one LiveData per list. Both methods pass the page number and size to
 * ApiService through the base request helper and map its callbacks to loading, success, fail and
 * error results, publishing only the inner list of the returned page.
 */
package com.lorrenia.app.afair.ui.mine.collect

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
import com.lorrenia.app.afair.model.Exhibits
import com.lorrenia.app.afair.model.Page

class AttentionViewModel(application: Application):BaseViewModel<NoRepository>(application) {
    /**
     * Created once with the view model and shared by both fetches.
     */
    val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)

    val mAttentionBoothListEvent =  MutableLiveData<Result<List<Booth>>>()
    val mAttentionExhibitListEvent =  MutableLiveData<Result<List<Exhibits>>>()


    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    fun getAttentionBoothList(pageNum:Int,pageSize:Int){
        request(apiService.getAttentionBoothList(pageNum, pageSize, 1),object : RequestCallBack<Entity<Page<Booth>>>{
            override fun onFinally() {
                super.onFinally()

            }

            override fun onSuccess(data: Entity<Page<Booth>>) {
                // postValue lets callbacks publish from any thread; if several values are posted
                // before the main thread runs, observers get only the last one, so a LOADING can
                // be skipped.
                mAttentionBoothListEvent.postValue(Result.success(data.data.list))
            }

            override fun onFail(errorMsg: String, errorCode: Int) {
                mAttentionBoothListEvent.postValue(Result.fail(errorMsg,errorCode))
            }

            override fun onStart() {
                mAttentionBoothListEvent.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                mAttentionBoothListEvent.postValue(Result.error())
            }
        })
    }

    fun getAttentionExhibitList(pageNum:Int,pageSize:Int){
        request(apiService.getAttentionExhibitList(pageNum, pageSize, 1),object : RequestCallBack<Entity<Page<Exhibits>>>{
            override fun onFinally() {
                super.onFinally()

            }

            override fun onSuccess(data: Entity<Page<Exhibits>>) {
                // Unwraps the entity, then the page; the fragment reads an empty list as the end
                // of the data.
                mAttentionExhibitListEvent.postValue(Result.success(data.data.list))
            }

            override fun onFail(errorMsg: String, errorCode: Int) {
                mAttentionExhibitListEvent.postValue(Result.fail(errorMsg,errorCode))
            }

            override fun onStart() {
                mAttentionExhibitListEvent.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                // The throwable is dropped, so observers get an error with no message, which the
                // exhibit fragment treats like a fail.
                mAttentionExhibitListEvent.postValue(Result.error())
            }
        })
    }


}
