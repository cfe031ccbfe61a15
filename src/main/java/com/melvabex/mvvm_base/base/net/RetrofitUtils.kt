package com.melvabex.mvvm_base.base.net

import com.melvabex.mvvm_base.utils.UrlUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 管理：拦截器由 Application.init() 按顺序添加，Retrofit 在第一次创建服务时才构建，
 * 基础地址读取 UrlUtils 保存的 "url"；未设置时为本机占位地址。
 */
object RetrofitUtils {

    private const val DEFAULT_URL = "http://127.0.0.1/"
    private const val TIME_OUT = 15L

    private val mInterceptors = mutableListOf<Interceptor>()
    private var mRetrofit: Retrofit? = null
    private var mBaseUrl: String? = null

    /**
     * 添加拦截器，按添加顺序执行。同一类的拦截器再次添加时替换原来的，位置不变。
     */
    @Synchronized
    fun addInterceptor(interceptor: Interceptor) {
        // Matching is by exact class, so a subclass counts as a different interceptor.
        val index = mInterceptors.indexOfFirst { it.javaClass == interceptor.javaClass }
        if (index >= 0) mInterceptors[index] = interceptor else mInterceptors.add(interceptor)
        // Rebuilt on next use so the new interceptor is in the client.
        mRetrofit = null
    }

    /**
     * 一个带有全部拦截器的新 OkHttpClient
     */
    @Synchronized
    fun newOkHttpClient(): OkHttpClient {
        // Each call builds a separate client with its own connection pool.
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
        // Interceptors run in the order they were added.
        mInterceptors.forEach { builder.addInterceptor(it) }
        return builder.build()
    }

    @Synchronized
    fun <T> createServiceInstance(service: Class<T>): T {
        val baseUrl = getBaseUrl()
        // Built lazily, and again when the saved address has changed since the last build.
        var retrofit = mRetrofit
        // For example, if the saved address changes between calls, the next createServiceInstance
        // builds a new Retrofit.
        if (retrofit == null || baseUrl != mBaseUrl) {
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(newOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
            mRetrofit = retrofit
            mBaseUrl = baseUrl
        }
        // retrofit is non-null here, since it was either read or just built.
        return retrofit!!.create(service)
    }

    // Retrofit needs a base URL ending in "/", as the service paths are relative.
    private fun getBaseUrl(): String {
        // An empty saved address falls back to DEFAULT_URL.
        val url = UrlUtils.getUrl().ifEmpty { DEFAULT_URL }
        return if (url.endsWith("/")) url else "$url/"
    }
}
