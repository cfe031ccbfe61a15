/*
 * Loads exhibit details, loads linked items, and toggles a favourite through `ApiService` calls
 * run by the base `request` helper. For the two loaders, every callback stage (start, success,
 * fail, error) is posted into a `MutableLiveData` of `Result`, so observers see loading before a
 * final state. `collect` only reports success, through `mCollect`; its start, failure and error
 * callbacks post nothing.
 */
package com.lorrenia.app.afair.ui.home.content.exhibit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Event
import com.melvabex.mvvm_base.base.Result
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.melvabex.mvvm_base.base.repository.NoRepository
import com.melvabex.mvvm_base.base.viewmodel.BaseViewModel
import com.melvabex.mvvm_base.base.viewmodel.RequestCallBack
import com.lorrenia.app.afair.api.ApiService
import com.lorrenia.app.afair.bean.Collect
import com.lorrenia.app.afair.model.Exhibits
import com.lorrenia.app.afair.model.Linker
import com.lorrenia.app.afair.model.Page

class ExhibitViewModel(application: Application) : BaseViewModel<NoRepository>(application) {
    override fun getRepo(): NoRepository = NoRepository()

    /**
     * The Retrofit service is created once per ViewModel instance and shared by all three
     * requests.
     */
    val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)

    val exhibits = MutableLiveData<Result<Exhibits>>()

    fun getExhibits(id: String) {
        request(apiService.getExhibits(id), object : RequestCallBack<Entity<Exhibits>> {
            override fun onSuccess(t: Entity<Exhibits>) {
                // `postValue` lets the callback run on any thread; the value reaches observers on
                // the main thread.
                exhibits.postValue(Result.success((t.data)))
            }

            override fun onFail(msg: String, code: Int) {
                exhibits.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                exhibits.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                exhibits.postValue(Result.error())
            }

        })
    }

    val mLinker = MutableLiveData<Result<List<Linker>>>()

    fun getLinking(id: String?) {
        request(apiService.getLinking(id), object : RequestCallBack<Entity<Page<Linker>>> {
            override fun onSuccess(t: Entity<Page<Linker>>) {
                // Only the page's `list` is published, so observers of `mLinker` never see the
                // paging wrapper.
                mLinker.postValue(Result.success(t.data.list))
            }

            override fun onFail(msg: String, code: Int) {
                mLinker.postValue(Result.fail(msg, code))
            }

            override fun onStart() {
                mLinker.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                mLinker.postValue(Result.error())
            }
        })
    }

    val mCollect = MutableLiveData<Event<Boolean>>()

    fun collect(id: String, favorite: Boolean, type: Int) {
        // The request carries the opposite of the current state. For example, with `favorite` true
        // it sends false, and on success `mCollect` receives `Event(false)`.
        request(apiService.collect(Collect(id, !favorite, type)), object :
            RequestCallBack<Entity<String>> {
            override fun onStart() {
            }

            override fun onSuccess(t: Entity<String>) {
                // Assigning `value` instead of posting requires `onSuccess` to run on the main
                // thread.
                mCollect.value = Event(!favorite)
            }


            // On failure or error nothing is published, so the UI keeps its previous favourite
            // state.
            override fun onFail(msg: String, code: Int) {
            }

            override fun onError(throwable: Throwable) {
            }
        })
    }
}
