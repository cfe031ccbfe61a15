/*
 * Adds a nullable-String money formatter that chains two Utils number helpers.
 */
package com.lorrenia.app.afair.utils

import com.melvabex.mvvm_base.utils.Utils

fun String?.toMoneyString(isAbout: Boolean = true): String? {
    return Utils.formatNum(Utils.formatNumToStrWithNum(this, 2, true))
}
