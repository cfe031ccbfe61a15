/*
 * Callback for requestNoRestful, where every emitted value reaches onRequestSuccess unchecked.
 */
package com.melvabex.mvvm_base.base.viewmodel

interface RequestCallBackNoRestful<T> : CallBack {
    fun onRequestSuccess(t: T)
    override fun onStart()
}
