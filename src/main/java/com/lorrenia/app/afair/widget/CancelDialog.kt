/*
 * Builds and controls a confirm-or-cancel popup from the dialog_cancel_signup layout. The
 * constructor creates the dialog at once, so the text setters, show and dismiss can be used
 * straight after construction. The confirm button runs onConfirmClick if it has been assigned and
 * then closes the dialog. The cancel button and a touch outside the dialog only close it.
 */
package com.lorrenia.app.afair.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.utils.DisplayUtils
import com.lorrenia.app.afair.R

class CancelDialog(val context: Context) {
    private var rootView: View? = null
    private lateinit var mDialog: Dialog

    private lateinit var content: TextView
    /**
     * This callback may never be assigned. The confirm handler checks for that, so leaving it
     * unset is allowed.
     */
    lateinit var onConfirmClick: () -> Unit

    init {
        createDialog()
    }

    private fun createDialog() {
        mDialog = Dialog(context)
        var layoutParams: WindowManager.LayoutParams
        rootView = View.inflate(context, R.layout.dialog_cancel_signup, null)
        // Cancel closes the dialog without running any callback.
        rootView!!.findViewById<TextView>(R.id.mTvCancel).click { dismiss() }
        content = rootView!!.findViewById(R.id.content)

        rootView!!.findViewById<TextView>(R.id.mTvConfirm).click {
            // Reading an unassigned lateinit would throw, so this check lets confirm simply close
            // the dialog when no callback was set.
            if (::onConfirmClick.isInitialized) {
                onConfirmClick()
            }
            // This runs after the callback, whether or not a callback was set.
            dismiss()
        }
        mDialog.setContentView(rootView!!)
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            layoutParams = window.attributes
            // Screen width minus a 14dp margin on each side
            layoutParams.width = DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(context, 14F) * 2
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
    }


    fun setContent(content: String) {
        // The views exist from construction onward, so this works before or after show.
        rootView!!.findViewById<TextView>(R.id.content).text = content

    }

    fun setmConfirm(content: String) {
        rootView!!.findViewById<TextView>(R.id.mTvConfirm).text = content

    }

    fun setmTvCancel(content: String) {
        rootView!!.findViewById<TextView>(R.id.mTvCancel).text = content

    }

    fun show() {
        // The guard makes a repeated show call do nothing.
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    fun dismiss() {
        // The guard makes dismiss safe to call when the dialog is already closed.
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }
}
