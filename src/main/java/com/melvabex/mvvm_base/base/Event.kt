/*
 * Wraps one value so that repeated reads, such as a redelivery to a new observer, return it only
 * the first time.
 */
package com.melvabex.mvvm_base.base

/**
 * 只消费一次的事件：contentIfNotHandled 第一次返回内容，之后返回 null
 */
open class Event<out T>(private val content: T) {

    private var mHasBeenHandled = false

    val contentIfNotHandled: T?
        get() = if (mHasBeenHandled) {
            null
        } else {
            mHasBeenHandled = true
            content
        }
}
