/*
 * Keeps the application context for code that has no Context; init must run before mContext, which
 * otherwise throws.
 */
package com.melvabex.mvvm_base.utils

import android.content.Context

/**
 * 全局 Application Context，由 BaseApplication.onCreate 设置
 */
object ConUtils {

    private lateinit var sContext: Context

    fun init(context: Context) {
        sContext = context.applicationContext ?: context
    }

    fun mContext(): Context = sContext
}
