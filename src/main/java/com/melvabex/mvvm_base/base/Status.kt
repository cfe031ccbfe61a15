/*
 * Held by Result: FAIL carries a server message and code, while ERROR carries neither.
 */
package com.melvabex.mvvm_base.base

/**
 * 请求状态
 */
enum class Status {
    LOADING, SUCCESS, FAIL, ERROR
}
