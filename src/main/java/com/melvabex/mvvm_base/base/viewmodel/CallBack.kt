/*
 * Declares the start, error and finish hooks shared by both request callback types.
 */
package com.melvabex.mvvm_base.base.viewmodel

interface CallBack {
    fun onStart()
    fun onError(throwable: Throwable)
    fun onFinally()
}
