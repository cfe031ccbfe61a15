/*
 * Screen helpers: an edge-to-edge transparent status bar, dp-to-pixel conversion, and the pixel
 * sizes of the screen, the status bar and a Toolbar. getDeviceWidthAndHeight reads the context
 * stored in ConUtils, so it needs ConUtils.init to have run. The other methods use the context or
 * activity they are given.
 */
package com.melvabex.mvvm_base.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar

/**
 * 屏幕与尺寸
 */
object DisplayUtils {

    /**
     * 沉浸式状态栏：内容延伸到状态栏下，状态栏透明；isDark 为 true 时状态栏图标为黑色
     */
    fun setSystemUI(activity: Activity, isDark: Boolean) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // The light-status-bar flag, which gives dark icons, exists only from API 23 (M); on older
        // systems isDark has no effect.
        if (isDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
    }

    fun dip2px(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to nearest. For example, 10 dp at density 2.75 is
        // 27.5, then 28.0, so 28.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 屏幕宽高（px）：[0] 宽，[1] 高
     */
    fun getDeviceWidthAndHeight(): IntArray {
        val metrics = ConUtils.mContext().resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    fun getStatusHeight(context: Context): Int {
        // Looked up by name among the platform's own resources; an id of 0 means it was not found,
        // and the result is then 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Toolbar 高度：布局中的高度，其次最小高度，最后是主题的 actionBarSize
     */
    fun getToolBarHeight(toolbar: Toolbar, context: Context): Int {
        // Positive only for a fixed height; MATCH_PARENT (-1), WRAP_CONTENT (-2) and missing
        // params fall through to the next source.
        val height = toolbar.layoutParams?.height ?: 0
        if (height > 0) return height
        if (toolbar.minimumHeight > 0) return toolbar.minimumHeight
        val value = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // actionBarSize is a complex dimension, converted with the display metrics; if the
            // theme does not resolve it, the result is 0.
            return TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
        }
        return 0
    }
}
