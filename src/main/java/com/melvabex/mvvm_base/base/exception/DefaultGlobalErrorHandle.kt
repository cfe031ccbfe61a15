/*
 * Builds a transformer that logs the class and message of each upstream error and passes the error
 * on unchanged.
 */
package com.melvabex.mvvm_base.base.exception

import com.melvabex.mvvm_base.utils.LogUtils
import io.reactivex.ObservableTransformer

/**
 * 全局错误处理：记录错误后原样交给订阅者的 onError
 */
object DefaultGlobalErrorHandle {

    fun <T> createGlobalTransformer(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.doOnError {
            LogUtils.d("GlobalError", "${it.javaClass.simpleName}: ${it.message}")
        }
    }
}
