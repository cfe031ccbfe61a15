/*
 * Fetches a booth's details, one page of its exhibits and its linkers through ApiService, and
 * publishes each in its own LiveData as a Result. Each fetch posts loading on start, then success
 * with the data, fail with the message and code, or error. collect toggles the favorite flag and
 * publishes only on success, as an Event holding the new state. Calls go through the base class's
 * request, and getRepo supplies an empty NoRepository.
 */
package com.lorrenia.app.afair.ui.home.content.booth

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
import com.lorrenia.app.afair.model.Booth
import com.lorrenia.app.afair.model.Exhibits
import com.lorrenia.app.afair.model.Linker
import com.lorrenia.app.afair.model.Page

class BoothDetailsViewModel(application: Application) :
    BaseViewModel<NoRepository>(application) {


    override fun getRepo(): NoRepository {
        return NoRepository()
    }

   /**
    * Built once per ViewModel and shared by all four calls.
    */
   val apiService = RetrofitUtils.createServiceInstance(ApiService::class.java)

    val mBoothDetails = MutableLiveData<Result<Booth>>()
    val mExhibits = MutableLiveData<Result<List<Exhibits>>>()
    val mLinker = MutableLiveData<Result<List<Linker>>>()
    /**
     * Holds the favorite state after a successful toggle, not the state before it.
     */
    val mCollect= MutableLiveData<Event<Boolean>>()


    /**
     * A null id is passed to the API unchanged.
     */
    fun getBoothDetails(id:String?){
        request(apiService.getBoothDetails(id),object : RequestCallBack<Entity<Booth>>{
            override fun onFinally() {
                super.onFinally()
            }
            override fun onSuccess(t: Entity<Booth>) {
                mBoothDetails.postValue(Result.success(t.data))
            }

            override fun onFail(msg: String, code: Int) {
                mBoothDetails.postValue(Result.fail(msg,code))
            }

            override fun onStart() {
                mBoothDetails.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                mBoothDetails.postValue(Result.error())
            }
        })
    }

   /**
    * The API takes id first, then page and size, which is not the order of this method's
    * parameters.
    */
   fun getExhibitsList(mPage: Int,loadSize : Int,id :String?){
        request(apiService.getExhibitsList(id,mPage,loadSize),object : RequestCallBack<Entity<Page<Exhibits>>>{
            override fun onFinally() {
                super.onFinally()
            }
            override fun onSuccess(t: Entity<Page<Exhibits>>) {
                // Only the page's list is kept, and page metadata is dropped. Each call replaces
                // the previous value, so any appending of pages is left to the observer.
                mExhibits.postValue(Result.success(t.data.list))
            }

            override fun onFail(msg: String, code: Int) {
                mExhibits.postValue(Result.fail(msg,code))
            }

            override fun onStart() {
                mExhibits.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                mExhibits.postValue(Result.error())
            }
        })
    }


    fun getLinking(id:String?){
        request(apiService.getLinking(id),object : RequestCallBack<Entity<Page<Linker>>>{
            override fun onFinally() {
                super.onFinally()
            }
            override fun onSuccess(t: Entity<Page<Linker>>) {
                // As with exhibits, only the list inside the page is published.
                mLinker.postValue(Result.success(t.data.list))
            }

            override fun onFail(msg: String, code: Int) {
                mLinker.postValue(Result.fail(msg,code))
            }

            override fun onStart() {
                mLinker.postValue(Result.loading())
            }

            override fun onError(throwable: Throwable) {
                mLinker.postValue(Result.error())
            }
        })
    }


    /**
     * favorite is the current state, and the request asks for its opposite. For example,
     * favorite=true sends false and, on success, posts Event(false).
     */
    fun collect(id :String,favorite:Boolean,type: Int){
        request(apiService.collect(Collect(id,!favorite,type)),object : RequestCallBack<Entity<String>>{
            override fun onFinally() {
                super.onFinally()
            }
            override fun onSuccess(t: Entity<String>) {
                // Uses value rather than postValue, and LiveData allows this only on the main
                // thread.
                mCollect.value = Event(!favorite)
            }

            // On error, fail or start nothing is posted, so observers keep the old favorite state.
            override fun onError(throwable: Throwable) {
            }

            override fun onFail(msg: String, code: Int) {
            }

            override fun onStart() {
            }
        })

    }

}
