package com.melvabex.mvvm_base.base

/**
 * 页面数据的状态包装：status 决定界面，data 为成功数据，msg/code 为失败信息
 */
class Result<T>(val status: Status, val data: T?, val msg: String?, val code: Int) {

    companion object {
        /**
         * code is 0 in every state except FAIL. Only FAIL carries a message and code.
         */
        fun <T> loading(): Result<T> = Result(Status.LOADING, null, null, 0)

        fun <T> success(data: T?): Result<T> = Result(Status.SUCCESS, data, null, 0)

        fun <T> fail(msg: String, code: Int): Result<T> = Result(Status.FAIL, null, msg, code)

        // No message or code: the request itself failed (network, parsing).
        fun <T> error(): Result<T> = Result(Status.ERROR, null, null, 0)
    }
}
