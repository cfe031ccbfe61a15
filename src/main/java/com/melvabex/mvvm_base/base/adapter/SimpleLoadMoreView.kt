/*
 * Inflates the footer layout and makes only one of its three state children visible. The adapter
 * creates this view for each footer holder and calls one show method on every bind. Subclasses can
 * override all four open methods.
 */
package com.melvabex.mvvm_base.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.app.afair.R

/**
 * 列表底部的加载更多视图：加载中 / 加载失败（点击重试）/ 没有更多数据
 */
open class SimpleLoadMoreView(private val context: Context) {

    open fun createView(parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(R.layout.simple_load_more_view, parent, false)

    open fun showLoading(view: View) = show(view, R.id.simple_load_more_loading)

    open fun showFail(view: View) = show(view, R.id.simple_load_more_fail)

    open fun showEnd(view: View) = show(view, R.id.simple_load_more_end)

    // Shows the one child with this id and hides the other two.
    private fun show(view: View, id: Int) {
        for (childId in intArrayOf(R.id.simple_load_more_loading, R.id.simple_load_more_fail, R.id.simple_load_more_end)) {
            view.findViewById<View>(childId).visibility = if (childId == id) View.VISIBLE else View.GONE
        }
    }
}
