/*
 * Application subclass that installs MultiDex and Bugly crash reporting as soon as the base
 * context attaches, before anything else runs. In init it registers three cookie and token
 * interceptors with the shared RetrofitUtils, in a fixed order, and installs a process-wide RxJava
 * error handler.
 */
package com.lorrenia.app.afair

import android.content.Context
import android.util.Log

import androidx.multidex.MultiDex

import com.melvabex.mvvm_base.BaseApplication
import com.melvabex.mvvm_base.base.net.RetrofitUtils
import com.lorrenia.app.afair.interceptor.AddCookiesInterceptor
import com.lorrenia.app.afair.interceptor.ReceivedCookiesInterceptor
import com.lorrenia.app.afair.interceptor.TokenInterceptor
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.plugins.RxJavaPlugins

class AFairApplication : BaseApplication() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
    }

    private fun initRetrofit() {
        RetrofitUtils.addInterceptor(ReceivedCookiesInterceptor())
        RetrofitUtils.addInterceptor(TokenInterceptor())
        RetrofitUtils.addInterceptor(AddCookiesInterceptor())
    }

    override fun init() {
        initRetrofit()
        initRxJavaErrorHandler()
    }

    private fun initRxJavaErrorHandler() {
        //RxJava全局异常捕获,避免Crash
        RxJavaPlugins.setErrorHandler {
            Log.e("RxJava", "RxJava Error is ${it.message}")
        }
    }
}
