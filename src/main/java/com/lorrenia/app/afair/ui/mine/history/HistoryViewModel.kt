/*
 * Runs the paged browsing-history requests for booths and for exhibits, each reporting to its own
 * LiveData. Each method passes the page, the size and a fixed 0 to ApiService through the base
 * request() helper. Its callbacks become Result values: loading on start, then success with the
 * page's list, error, or fail with message and code. Values are sent with postValue, so when
 * several posts come before the main thread runs, observers may receive only the last one.
 */
package com.lorrenia.app.afair.ui.mine.history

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

class HistoryViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    /**
     * A single service instance serves both requests.
     */
    val apiService = RetrofitUtils
        .createServiceInstance(ApiService::class.java)
    override fun getRepo() = NoRepository()

    val mHistoryBoothListEvent = MutableLiveData<Result<MutableList<Booth>?>>()
    /**
     * Same flow as getHistoryExhibitList, but for booth records.
     */
    fun getHistoryBoothList(mPage:Int, loadSize:Int) {
        request(
            apiService.getHistoryBoothList(mPage, loadSize, 0),
            object : RequestCallBack<Entity<Page<Booth>>> {
                override fun onStart() {
                    mHistoryBoothListEvent.postValue(Result.loading())
                }

                override fun onSuccess(t: Entity<Page<Booth>>) {
                    // Only the page's list is passed on; any other Page fields are dropped.
                    mHistoryBoothListEvent.postValue(Result.success(t.data.list))
                }

                override fun onError(throwable: Throwable) {
                    mHistoryBoothListEvent.postValue(Result.error())
                }

                override fun onFail(msg: String, code: Int) {
                    mHistoryBoothListEvent.postValue(Result.fail(msg, code))
                }

                override fun onFinally() {
                    super.onFinally()
                }
            })
    }

    /**
     * Observed by HistoryExhibitFragment, which reads the status to choose between spinner, list
     * update and error view.
     */
    val mHistoryExhibitListEvent = MutableLiveData<Result<MutableList<Exhibits>?>>()
    fun getHistoryExhibitList(mPage:Int, loadSize:Int) {
        request(
            apiService.getHistoryExhibitList(mPage, loadSize, 0),
            object : RequestCallBack<Entity<Page<Exhibits>>> {
                override fun onStart() {
                    mHistoryExhibitListEvent.postValue(Result.loading())
                }

                override fun onSuccess(t: Entity<Page<Exhibits>>) {
                    // A null list is still posted as a success; the fragment treats it as an empty
                    // page.
                    mHistoryExhibitListEvent.postValue(Result.success(t.data.list))
                }

                override fun onError(throwable: Throwable) {
                    // The throwable is not passed on, so observers cannot tell one error from
                    // another.
                    mHistoryExhibitListEvent.postValue(Result.error())
                }

                override fun onFail(msg: String, code: Int) {
                    mHistoryExhibitListEvent.postValue(Result.fail(msg, code))
                }

                override fun onFinally() {
                    // Only the base behaviour runs here; no Result is posted when a request
                    // finishes.
                    super.onFinally()
                }
            })
    }

}
