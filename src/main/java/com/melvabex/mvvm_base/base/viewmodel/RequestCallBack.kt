/*
 * Callback for request: code "0" reaches onSuccess and other codes reach onFail. onFinally
 * defaults to a no-op.
 */
package com.melvabex.mvvm_base.base.viewmodel

//默认实现返回不为0的情况下统一走的是onFail
interface RequestCallBack<T> : CallBack {
    fun onSuccess(t: T)
    fun onFail(msg: String, code: Int)
    override fun onError(throwable: Throwable)
    override fun onFinally() {}
    override fun onStart()
}
