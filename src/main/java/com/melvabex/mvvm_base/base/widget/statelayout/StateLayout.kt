/*
 * A FrameLayout that switches between its own children, the content, and a single state view that
 * serves both the error and the empty state. showErrorView and emptyMessage fill the state view's
 * text and icon and hide all content, and showContentView does the reverse. mIsError records which
 * of the two was shown last. The one click listener on the state view uses it to choose the error
 * or the empty callback.
 */
package com.melvabex.mvvm_base.base.widget.statelayout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.lorrenia.app.afair.R

/**
 * 页面状态布局：布局中的子 View 为内容；错误和空状态共用 layout_state_empty（图标 + 提示），
 * 点击错误状态回调 setOnErrorClick，点击空状态回调 setOnEmptyClick。
 */
class StateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mStateView: View? = null
    /**
     * Read when the click happens, so a click runs the callback of the state shown most recently.
     */
    private var mIsError = false
    private var mOnErrorClick: (() -> Unit)? = null
    private var mOnEmptyClick: (() -> Unit)? = null

    fun showContentView() {
        // Before any state has been shown mStateView is null, so only the content is made visible.
        mStateView?.visibility = View.GONE
        forEachContent { it.visibility = View.VISIBLE }
    }

    fun showErrorView() {
        mIsError = true
        showState("加载失败，点击重试", R.mipmap.icon_empty)
    }

    /**
     * 显示空状态
     */
    fun emptyMessage(message: String, @DrawableRes icon: Int) {
        mIsError = false
        showState(message, icon)
    }

    fun setOnErrorClick(block: () -> Unit) {
        mOnErrorClick = block
    }

    fun setOnEmptyClick(block: () -> Unit) {
        mOnEmptyClick = block
    }

    private fun showState(message: String, @DrawableRes icon: Int) {
        // Inflated on first use and reused afterwards, taking its layout params from this parent
        // without being attached by the inflater, then appended as the last child.
        val stateView = mStateView ?: LayoutInflater.from(context).inflate(R.layout.layout_state_empty, this, false).also {
            it.setOnClickListener { if (mIsError) mOnErrorClick?.invoke() else mOnEmptyClick?.invoke() }
            addView(it)
            mStateView = it
        }
        stateView.findViewById<TextView>(R.id.textView_state_layout_info_message).text = message
        stateView.findViewById<ImageView>(R.id.imageView_state_layout_info).setImageResource(icon)
        forEachContent { it.visibility = View.GONE }
        stateView.visibility = View.VISIBLE
    }

    // Every child except the state view is content.
    private fun forEachContent(action: (View) -> Unit) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Compared by reference, so the state view is skipped and every other child is treated
            // as content.
            if (child != mStateView) action(child)
        }
    }
}
