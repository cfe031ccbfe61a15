package com.lorrenia.app.afair.interceptor

import com.lorrenia.app.afair.utils.SPUtils
import okhttp3.Interceptor
import okhttp3.Response

class ReceivedCookiesInterceptor : Interceptor{
     override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        // Only responses that carry Set-Cookie change the saved set, so cookie-less responses
        // keep the previous cookies.
        if (originalResponse.headers("Set-Cookie").isNotEmpty()) {
            // A set drops duplicate Set-Cookie lines before saving.
            val cookies = HashSet<String>()
            originalResponse.headers("Set-Cookie").forEach {
                cookies.add(it)
            }
            // Saved cookies whose names this response doesn't set again are kept.
            SPUtils.getCookie()?.filterTo(cookies) { old -> cookies.none { it.substringBefore('=') == old.substringBefore('=') } }
            SPUtils.saveCookie(cookies)
        }
        return originalResponse
     }
}
