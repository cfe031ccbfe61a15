/*
 * Callbacks from the share sheet: one per share target, plus dismiss when it closes.
 */
package com.lorrenia.app.afair.widget

interface ShareListener {

    fun shareWX()

    fun sharePYQ()

    fun shareQQ()

    fun shareWeiBo()

    fun shareCopyLink()

    fun dismiss()
}
