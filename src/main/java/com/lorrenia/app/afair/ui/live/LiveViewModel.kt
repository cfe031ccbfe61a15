/*
 * Fetches a live event's details and a page of its programs through ApiService, and exposes each
 * request's progress as Result values in LiveData for the UI to observe. Each fetch passes a
 * callback to the base class's request, which posts loading on start and then success, fail or
 * error. The two fetches write to separate LiveData and share no other state.
 */
package com.lorrenia.app.afair.ui.live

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
import com.lorrenia.app.afair.model.Programs

class LiveViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    /**
     * Requests skip the repository returned by getRepo and go through this Retrofit service
     * directly.
     */
    val apiService: ApiService = RetrofitUtils.createServiceInstance(
        ApiService::class.java
    )
    val live = MutableLiveData<Result<Live>>()
    val programsList = MutableLiveData<Result<List<Programs>>>()
    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    fun getLive(id: String?){
        request(apiService.getLiveDetails(id),object : RequestCallBack<Entity<Live>> {
            override fun onSuccess(t: Entity<Live>) {
                // postValue may be called from any thread, but values posted before the main
                // thread delivers them collapse into the last one, so observers may never see the
                // loading state.
                live.postValue(Result.success(t.data))
            }

            override fun onFail(msg: String, code: Int) {
                live.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                live.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                live.postValue(Result.error())
            }
        })
    }

    fun getProgramsList(id: String?,pageNum: Int,pageSize: Int){
        request(apiService.getProgramsList(id,pageNum,pageSize),object : RequestCallBack<Entity<Page<Programs>>> {
            override fun onSuccess(t: Entity<Page<Programs>>) {
                // Only the page's item list is published and anything else in Page is dropped, so
                // callers must track pageNum themselves.
                programsList.postValue(Result.success(t.data.list))
            }

            override fun onFail(msg: String, code: Int) {
                programsList.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                programsList.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                programsList.postValue(Result.error())
            }
        })
    }
}
