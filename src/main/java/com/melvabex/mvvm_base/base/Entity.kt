package com.melvabex.mvvm_base.base

import com.google.gson.annotations.SerializedName

/**
 * 服务器返回的统一结构：code 为 "0" 时成功，msg 为提示，data 为数据
 */
data class Entity<T>(
    @SerializedName("msg") private val mMsg: String?,
    @SerializedName("code") val code: String,
    @SerializedName("data") val data: T
) {
    // A response without "msg" gives an empty message rather than null.
    val msg: String
        get() = mMsg ?: ""
}
