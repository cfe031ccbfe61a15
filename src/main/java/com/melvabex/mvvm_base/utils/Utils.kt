/*
 * Reads the app's version name and formats number strings with BigDecimal.
 */
package com.melvabex.mvvm_base.utils

import android.content.Context
import java.math.RoundingMode

/**
 * 通用工具
 */
object Utils {

    /**
     * 应用版本名，取不到时为空字符串
     */
    fun getAppVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 数字字符串保留 digits 位小数；isHalfUp 为 true 时四舍五入，否则直接截断。不是数字时返回 null
     */
    fun formatNumToStrWithNum(value: String?, digits: Int, isHalfUp: Boolean): String? {
        val number = value?.trim()?.toBigDecimalOrNull() ?: return null
        // With digits 2, "3.456" gives 3.46 half-up or 3.45 truncated, and "-3.456" truncated
        // gives -3.45, because DOWN rounds toward zero.
        return number.setScale(digits, if (isHalfUp) RoundingMode.HALF_UP else RoundingMode.DOWN).toPlainString()
    }

    /**
     * 去掉小数末尾多余的 0，如 12.50 -> 12.5，3.00 -> 3
     */
    fun formatNum(value: String?): String? {
        val number = value?.trim()?.toBigDecimalOrNull() ?: return value
        // Any zero returns "0" directly, and a null or non-number string is returned as given.
        // toPlainString keeps "100" from printing as 1E+2 after stripping.
        return if (number.signum() == 0) "0" else number.stripTrailingZeros().toPlainString()
    }
}
