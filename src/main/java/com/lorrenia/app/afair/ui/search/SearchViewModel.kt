/*
 * Backs the search screen: it holds an ApiService instance, the search word posted by the
 * activity, and two result streams for booth list requests. searchGoods sends one booth list
 * request and reports its loading, success, fail or error state as an Event-wrapped Result,
 * choosing the stream by whether a word was given. No repository is used; getRepo returns a new
 * NoRepository.
 */
package com.lorrenia.app.afair.ui.search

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
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.model.Page

/**
 * 搜索
 */

class SearchViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {

    val apiService =
        RetrofitUtils.createServiceInstance(ApiService::class.java)

    /**
     * Receives the states of requests made with a non-empty word.
     */
    val mSearchGoodsResult = MutableLiveData<Event<Result<List<Booth>>>>()
    /**
     * Receives the states of requests made with a null or empty word.
     */
    val mExhibitorsListResult = MutableLiveData<Event<Result<List<Booth>>>>()
    /**
     * SearchBoothActivity.showResultFragment sets this with each submitted word.
     */
    val mSearchWord: MutableLiveData<Event<String>> = MutableLiveData<Event<String>>()

    override fun getRepo(): NoRepository {
        return NoRepository()
    }

    /**
     * 展台列表
     */
    fun searchGoods(pageNo: Int, pageSize: Int, word: String?) {
        // word is passed through unchanged, so the same call serves both the plain list and a
        // keyword search; the other fixed arguments are the same for both.
        apiService.getBoothList(
            null,
            null,
            word,
            pageNo,
            pageSize,
            false
        )
            .request(object : RequestCallBack<Entity<Page<Booth>>> {

                override fun onStart() {
                    // Every callback routes by word.isNullOrEmpty. For example, word null or ""
                    // updates mExhibitorsListResult, while word "cafe" updates mSearchGoodsResult,
                    // so observers of one stream never see the other's states.
                    if (word.isNullOrEmpty()) mExhibitorsListResult.value = Event(Result.loading())
                    else mSearchGoodsResult.value = Event(Result.loading())
                }

                override fun onSuccess(t: Entity<Page<Booth>>) {
                    if (word.isNullOrEmpty()) {
                        // Only the list of the returned page is posted; other page fields are
                        // dropped.
                        mExhibitorsListResult.value =
                            Event(Result.success(t.data.list))
                    } else {
                        mSearchGoodsResult.value =
                            Event(Result.success(t.data.list))
                    }
                }

                override fun onFail(msg: String, code: Int) {
                    if (word.isNullOrEmpty()) mExhibitorsListResult.value =
                        Event(Result.fail(msg, code))
                    else mSearchGoodsResult.value = Event(Result.fail(msg, code))
                }

                // Fail carries the message and code from the callback, while error posts
                // Result.error() without the throwable.
                override fun onError(throwable: Throwable) {
                    if (word.isNullOrEmpty()) mExhibitorsListResult.value =
                        Event(Result.error())
                    else mSearchGoodsResult.value = Event(Result.error())
                }
            })
    }
}
