/*
 * Formats epoch milliseconds as date-time, date or weekday text in the device's default time zone.
 * Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.melvabex.mvvm_base.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间转换，参数均为毫秒
 */
object TimeConvertUtils {

    private val WEEK_DAYS = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /**
     * 显示用时间，如 2024-03-05 14:30
     */
    fun getTime(millis: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(millis))
    }

    /**
     * 精确到天，如 2024-03-05；同一天的时间得到相同的字符串
     */
    fun getFormatTime(millis: Long): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))
    }

    /**
     * 星期，如 周二
     */
    fun getWeekOfDate(millis: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes WEEK_DAYS,
        // which starts at Sunday.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]
    }
}
