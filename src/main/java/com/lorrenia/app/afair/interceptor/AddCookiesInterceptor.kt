/*
 * Attaches every cookie string saved through SPUtils to each outgoing request as its own Cookie
 * header, then passes the request down the chain.
 */
package com.lorrenia.app.afair.interceptor

import com.melvabex.mvvm_base.utils.LogUtils
import com.lorrenia.app.afair.utils.SPUtils
import okhttp3.Interceptor
import okhttp3.Response

class AddCookiesInterceptor : Interceptor{
     override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val cookies : MutableSet<String>? = SPUtils.getCookie()
        // A null saved set adds no header.
        cookies?.forEach {
            builder.addHeader("Cookie", it)
            LogUtils.d("cookie", "Adding Header: $it")
        }
        return chain.proceed(builder.build())
     }
}
