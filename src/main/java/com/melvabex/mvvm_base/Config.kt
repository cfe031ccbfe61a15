package com.melvabex.mvvm_base

import com.melvabex.mvvm_base.utils.UrlUtils

/**
 * H5页面地址，读取 UrlUtils 保存的 "h5url"；未设置时为本机占位地址。没有结尾的 "/"。
 */
val H5_URL: String
    get() = UrlUtils.getH5Url().ifEmpty { "http://127.0.0.1" }.trimEnd('/')
