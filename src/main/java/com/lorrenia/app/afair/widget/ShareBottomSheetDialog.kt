/*
 * Shows a bottom sheet of share targets, turns each tap into a call on the ShareListener, then
 * closes the sheet. The two WeChat buttons also start a web-page share through WXUtils, and the
 * copy-link button puts the link on the clipboard, using content given earlier by setContent.
 * Overriding dismiss makes every close report to the listener too.
 */
package com.lorrenia.app.afair.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.utils.LogUtils
import com.melvabex.mvvm_base.utils.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.app.afair.utils.WXUtils
import com.lorrenia.app.afair.R

class ShareBottomSheetDialog(context: Context, var onShareClick: ShareListener) :
    BottomSheetDialog(context) {

    /**
     * Runs before the property initializers below; the click lambdas read title, desc, link and
     * imgUrl only when tapped, so they see values set later by setContent.
     */
    init {
        createDialog()
    }

    var title: String? = null
    var desc: String? = null
    var link: String? = null
    var imgUrl: String? = null

    fun createDialog() {
        setCancelable(true)
        setContentView(R.layout.dialog_share)
        findViewById<TextView>(R.id.cancel)?.click {
            dismiss()
        }
        findViewById<TextView>(R.id.mTvWX)?.click {
            // Shares only when title, desc and link are all non-empty, while imgUrl may stay null;
            // the listener is called either way.
            if (!title.isNullOrEmpty() && !desc.isNullOrEmpty() && !link.isNullOrEmpty())
                WXUtils.shareWebUrlToSession(context, link!!, title!!, desc!!, imgUrl)
            onShareClick.shareWX()
            dismiss()
        }
        findViewById<TextView>(R.id.mTvFri)?.click {
            if (!title.isNullOrEmpty() && !desc.isNullOrEmpty() && !link.isNullOrEmpty())
                WXUtils.shareWebUrlToTimeline(context, link!!, title!!, desc!!, imgUrl)
            onShareClick.sharePYQ()
            dismiss()
        }
        findViewById<TextView>(R.id.mTvQQ)?.click {
            onShareClick.shareQQ()
            dismiss()
        }
        findViewById<TextView>(R.id.mTvWeiBo)?.click {
            onShareClick.shareWeiBo()
            dismiss()
        }
        findViewById<TextView>(R.id.mTvLink)?.click {
            onShareClick.shareCopyLink()
            // The listener is told first; the clipboard is used only for a non-empty link, so an
            // empty link closes the sheet without a toast.
            if (!link.isNullOrEmpty()) {
                val cmb: ClipboardManager? =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clipData = ClipData.newPlainText("Label", link)
                cmb?.setPrimaryClip(clipData)
                ToastUtils.showToast(context, "复制成功")
            }
            dismiss()
        }
    }

    fun setContent(title: String?, desc: String?, link: String?, imgUrl: String?) {
        this.title = title
        this.desc = desc
        this.link = link
        LogUtils.d(link.toString())
        this.imgUrl = imgUrl
    }


    /**
     * Every button ends here, so the listener gets its share callback followed by dismiss.
     */
    override fun dismiss() {
        super.dismiss()
        onShareClick.dismiss()
    }

}
