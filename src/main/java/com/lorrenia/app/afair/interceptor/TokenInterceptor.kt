/*
 * Sends each request through unchanged and reads the whole response body. An HTTP 403, or a JSON
 * body whose code field is user.0001, counts as an expired token: it posts a TokenExpired event on
 * the default EventBus and then throws TokenExpiredException. Otherwise the bytes are wrapped into
 * a rebuilt response for later readers.
 */
package com.lorrenia.app.afair.interceptor

import android.util.Log
import com.melvabex.mvvm_base.base.exception.ExceptionHandle
import com.lorrenia.app.afair.model.event.TokenExpired
import me.jessyan.autosize.utils.LogUtils
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class TokenInterceptor : Interceptor {
    private val mToken = "Authorization"
    private val mCode = "code"
    private val mTokenExpiredCode = 403
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newBuilder = request.newBuilder()
        val newRequest = newBuilder.method(request.method, request.body).build()
        val response = chain.proceed(newRequest)
        //获取Response中的数据
        val body = response.body
        // bytes() consumes the body stream, which is why the response is rebuilt from these bytes
        // at the end.
        val responseString = body?.bytes()

        Log.d("response","HttpCode is ${response.code}")
        //统一处理Token过期
        val code = response.code
        if (code == mTokenExpiredCode) {
            //发出通知,TokenExpired.
            EventBus.getDefault().post(TokenExpired())
            //处理TokenExpired逻辑
            throw ExceptionHandle.TokenExpiredException("Token Expired")
        } else {
            //响应体中的 code 为 "user.0001" 时同样视为 Token 过期
            responseString?.let {
                try {
                    val strResponse = it.toString(Charsets.UTF_8)
                    // A body that isn't JSON or has no code field throws JSONException, which is
                    // only logged, so the response still goes through.
                    val codes = JSONObject(strResponse).getString(mCode)
                    when(codes){
                        "user.0001" ->{
                            //发出通知,TokenExpired.
                            EventBus.getDefault().post(TokenExpired())
                            //处理TokenExpired逻辑
                            throw ExceptionHandle.TokenExpiredException("Token Expired")
                        }
                        else ->{
                            Log.d("Token", "Code is $codes")
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    LogUtils.e("Interceptor Error is ${e.message}")
                }
            }
        }
        // With no body, the request is sent through the chain again and that new response is
        // returned.
        return responseString?.let {
            response.newBuilder()
                .body(it.toResponseBody(body?.contentType()))
                .build()
        } ?: chain.proceed(newRequest)
    }
}
