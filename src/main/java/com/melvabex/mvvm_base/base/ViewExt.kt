/*
 * Kotlin extensions on View for setting a click handler and for a typed findViewById.
 */
package com.melvabex.mvvm_base.base

import android.view.View
import androidx.annotation.IdRes

/**
 * 点击事件；再次设置会替换之前的监听
 */
fun View.click(action: () -> Unit) {
    setOnClickListener { action() }
}

/**
 * 查找子View
 */
fun <T : View> View.find(@IdRes id: Int): T = findViewById(id)
