/*
 * A borderless loading dialog with a transparent background that outside touches don't close,
 * whose showing can be deferred. showDialog posts the show to the main looper after delay ms, and
 * dismissDialog cancels any pending show before hiding it, so a request that ends within the delay
 * never makes the dialog appear.
 */
package com.melvabex.mvvm_base.base.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Window
import com.lorrenia.app.afair.R

/**
 * 加载对话框
 * @param delay 调用 showDialog 后延迟多少毫秒才显示；在此之前 dismissDialog 则不再显示，避免很快结束的请求闪一下
 */
class LoadingDialog(private val mContext: Context, private val delay: Long = 0L) : Dialog(mContext) {

    /**
     * Bound to the main looper, so a deferred show always runs on the UI thread; with delay 0
     * showNow runs at once on the caller's thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private val mShowRunnable = Runnable { showNow() }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.loading_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }

    fun showDialog() {
        // Removing first keeps at most one pending show, so a second showDialog restarts the delay
        // instead of queueing another.
        mHandler.removeCallbacks(mShowRunnable)
        if (delay > 0) mHandler.postDelayed(mShowRunnable, delay) else showNow()
    }

    fun dismissDialog() {
        mHandler.removeCallbacks(mShowRunnable)
        if (isShowing) dismiss()
    }

    // A finishing activity can no longer show a window.
    private fun showNow() {
        val activity = mContext as? Activity
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
        if (!isShowing) show()
    }
}
