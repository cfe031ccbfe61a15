/*
 * Holds regular expressions and matches them against the whole input; an empty input never
 * matches.
 */
package com.melvabex.mvvm_base.utils

import java.util.regex.Pattern

/**
 * 正则
 */
object RegexConstants {

    /**
     * 手机号（简单）：1 开头的 11 位数字
     */
    const val REGEX_MOBILE_SIMPLE = "^[1]\\d{10}$"

    fun match(regex: String, input: CharSequence): Boolean {
        return input.isNotEmpty() && Pattern.matches(regex, input)
    }
}
