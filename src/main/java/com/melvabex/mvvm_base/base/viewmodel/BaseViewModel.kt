/*
 * Base class for view models that run RxJava requests through a repository of type T and report to
 * the UI through LiveData events. Each request runs its source on an IO thread, calls the
 * callback's onStart and delivers results on the main thread, then keeps its Disposable in
 * mCompositeDisposable. When the ViewModel is cleared, onCleared calls the repository's onClear
 * and disposes those subscriptions. The IBaseViewModel lifecycle hooks are empty so subclasses can
 * override them.
 */
package com.melvabex.mvvm_base.base.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.melvabex.mvvm_base.base.Entity
import com.melvabex.mvvm_base.base.Event
import com.melvabex.mvvm_base.base.exception.DefaultGlobalErrorHandle
import com.melvabex.mvvm_base.base.repository.IRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class BaseViewModel<T : IRepository> constructor(application: Application) :
        AndroidViewModel(application), IBaseViewModel {
    //ViewModel关联的UI改变的相关事件
    val mDefUIEvent: DefUIEvent = DefUIEvent()
    /**
     * Holds every subscription added through addSubscribe until onCleared disposes them.
     */
    lateinit var mCompositeDisposable: CompositeDisposable

    init {
        // The property is never set before this block runs, so the check always passes and each
        // instance gets a fresh composite.
        if (!this::mCompositeDisposable.isInitialized) {
            mCompositeDisposable = CompositeDisposable()
        }
    }

    //loading状态
    enum class ViewState {
        LOADING, SUCCESS, FAILURE
    }

    override fun onAny() {

    }

    override fun onCreate() {

    }

    override fun onDestroy() {

    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    /**
     * 在使用retrofit的时候，参数泛型E需要定义为实体类
     */
    protected fun <E : Entity<*>> request(
            observable: Observable<E>,
            callBack: RequestCallBack<E>
    ) {
        // The second subscribeOn runs onStart on the main thread, while the first, nearest the
        // source, keeps the source on an IO thread. observeOn then moves results and onFinally to
        // the main thread.
        val disposable = observable
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    callBack.onStart()
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callBack.onFinally()
                }
                .compose(DefaultGlobalErrorHandle.createGlobalTransformer())
                .subscribe({
                    // Routes by the response code string: "0" goes to onSuccess, "user.0001" to
                    // onFail with 403, and any other code, e.g. "5", goes to onFail with 1.
                    when (it.code) {
                        "0" -> {
                            callBack.onSuccess(it)
                        }
                        "user.0001" -> {
                            callBack.onFail(it.msg, 403)

                        }
                        else -> {
                            callBack.onFail(it.msg, 1)
                        }
                    }
                }, {
                    // Only the error path hides the loading view here; the success and fail paths
                    // leave that to the callback.
                    callBack.onError(it)
                    isShowLoadingDialog(false)
                })

        addSubscribe(disposable)
    }

    // Extension form, observable.request(callBack); its own JVM name keeps it apart from the member above.
    @JvmName("requestExt")
    protected fun <E : Entity<*>> Observable<E>.request(callBack: RequestCallBack<E>) = request(this, callBack)

    /**
     * Uses the same threading as request, but has no global error transformer and no code check,
     * so every emitted value reaches onRequestSuccess.
     */
    protected fun <D> requestNoRestful(
            observable: Observable<D>,
            callBackNoRestful: RequestCallBackNoRestful<D>
    ) {
        val disposable = observable.subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    callBackNoRestful.onStart()
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    callBackNoRestful.onFinally()
                }
                .subscribe({
                    callBackNoRestful.onRequestSuccess(it)
                }, {
                    callBackNoRestful.onError(it)
                    isShowLoadingDialog(false)
                })
        addSubscribe(disposable)

    }

    /**
     * onCleared disposes only this composite, so a subscription not added here keeps running after
     * the ViewModel is cleared.
     */
    protected fun addSubscribe(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    protected fun isShowLoadingDialog(isShow: Boolean) {
        // postValue allows calls from any thread.
        mDefUIEvent.isShowLoadView.postValue(Event(isShow))
    }
    /**
     * 仓库层
     */
    abstract fun getRepo(): T

    /**
     * ViewModel销毁时清理仓库并取消订阅
     */
    override fun onCleared() {
        super.onCleared()
        getRepo().onClear()
        if (this::mCompositeDisposable.isInitialized) {
            if (!mCompositeDisposable.isDisposed) {
                mCompositeDisposable.dispose()
            }
        }
    }


    /**
     * Groups the LiveData channels the UI observes, each value wrapped in Event.
     */
    inner class DefUIEvent {
        //toast事件
        val mToastEvent = MutableLiveData<Event<String>>()
        val isShowLoadView = MutableLiveData<Event<Boolean>>()
        //页面状态更新事件
        val mLoadingState = MutableLiveData<Event<ViewState>>()
        //返回键事件
        val onBackEvent = MutableLiveData<Event<Unit>>()
        //关闭页面事件
        val onFinishEvent = MutableLiveData<Event<Unit>>()
        //跳转Activity
        val mStartActivity = MutableLiveData<Event<Class<*>>>()
        //无效token
        val mTokenExpired = MutableLiveData<Event<Boolean>>()
    }
}
