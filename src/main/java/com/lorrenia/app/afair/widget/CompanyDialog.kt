/*
 * Wraps an Android Dialog that shows a message, one confirm button and a close control. The
 * constructor builds the view and window once, and callers then set the text and an optional
 * confirm callback before show(). Both controls close the dialog through dismiss().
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
import kotlinx.android.synthetic.main.dialog_company.view.*

class CompanyDialog(val context: Context) {
    private lateinit var mDialog: Dialog
    private var rootView: View? = null
    // Optional: it stays uninitialized when no callback is set, and the confirm handler checks for
    // that before calling it.
    private lateinit var onConfirmClick: (() -> Unit)
    fun setOnConfirmClick(block: () -> Unit) { onConfirmClick = block }

    init {
        createDialog()
    }


    private fun createDialog() {
        mDialog = Dialog(context)
        rootView = View.inflate(
            context,
            R.layout.dialog_company, null
        )

        rootView!!.close.click {
            this.dismiss()
        }

        rootView!!.mTvConfirm.click {
            // Calling an unset lateinit would throw, so without a callback the confirm button just
            // closes the dialog.
            if (this::onConfirmClick.isInitialized) {
                onConfirmClick.invoke()
            }
            dismiss()

        }

        mDialog.setContentView(rootView!!)
        mDialog.setCanceledOnTouchOutside(true)
        val window = mDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        // Width is index 0 of getDeviceWidthAndHeight minus twice dip2px(14f). For example, 1080 -
        // 2*42 = 996 px when dip2px returns 42.
        params?.width = DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(
            context, 14f  //动态显示屏宽度减去28dp
        ) * 2

        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Reassigning attributes applies the edited width and height to the window.
        window?.attributes = params
    }

    fun setContent(desc:String,confirm:String) {
        rootView!!.findViewById<TextView>(R.id.desc).text = desc
        rootView!!.findViewById<TextView>(R.id.mTvConfirm).text = confirm
    }


    fun show() {
        if (!mDialog.isShowing) {
            mDialog.show()
        }
    }

    fun dismiss() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }


}
