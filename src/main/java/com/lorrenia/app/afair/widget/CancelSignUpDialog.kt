/*
 * Builds and controls a popup with a title, a body text, a confirm button and a cancel button,
 * inflated from the dialog_cancel_signup layout. The constructor creates the dialog at once, so
 * the setters, show and dismiss work straight after construction. The confirm action can only be
 * supplied through setOnConfirmClick. Confirm runs that action if one was given and then closes
 * the dialog. Cancel and a touch outside the dialog only close it.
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

class CancelSignUpDialog(val context: Context) {
    private var rootView: View? = null
    private lateinit var mDialog: Dialog

    private lateinit var content: TextView
    /**
     * This is private and may stay unassigned. The confirm handler checks for that before calling
     * it.
     */
    private lateinit var onConfirmClick: () -> Unit
    /**
     * A later call replaces any earlier block.
     */
    fun setOnConfirmClick(block: () -> Unit) { onConfirmClick = block }

    init {
        createDialog()
    }

    private fun createDialog() {
        mDialog = Dialog(context)
        var layoutParams: WindowManager.LayoutParams
        rootView = View.inflate(context, R.layout.dialog_cancel_signup, null)
        // Cancel closes the dialog without running the confirm action.
        rootView!!.findViewById<TextView>(R.id.mTvCancel).click { dismiss() }
        content = rootView!!.findViewById(R.id.content)

        rootView!!.findViewById<TextView>(R.id.mTvConfirm).click {
            // Without this check, pressing confirm before setOnConfirmClick would throw on the
            // unassigned lateinit.
            if (::onConfirmClick.isInitialized) {
                onConfirmClick()
            }
            // The dialog closes after the action runs, or at once when no action was set.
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
        rootView!!.findViewById<TextView>(R.id.content).text = content

    }

    fun setTitle(content: String) {
        // The layout must contain a TextView with id title, or the non-null findViewById result
        // would fail here.
        rootView!!.findViewById<TextView>(R.id.title).text = content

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
