package com.melvabex.mvvm_base.base.exception

import java.io.IOException

/**
 * 网络异常
 */
class ExceptionHandle {

    /**
     * Token 过期。是 IOException，所以在 OkHttp 拦截器中抛出时作为一次失败的请求交给 onError。
     */
    class TokenExpiredException(message: String) : IOException(message)
}
