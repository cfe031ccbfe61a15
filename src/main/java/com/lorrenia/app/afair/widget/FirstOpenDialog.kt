/*
 * Shows a first-open agreement dialog with a title, body text, links to the user agreement and
 * privacy pages, and cancel and confirm buttons. The constructor inflates the view and sizes the
 * window once, and callers set the texts and optional callbacks before show(). Each button runs
 * its callback only if one was set, then closes the dialog through dismiss(). Touching outside the
 * dialog does not close it.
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
import com.lorrenia.app.afair.api.H5Address
import com.lorrenia.app.afair.ui.webview.WebViewActivity
import kotlinx.android.synthetic.main.dialog_first_open.view.*

class FirstOpenDialog(val context: Context) {
    private lateinit var mDialog: Dialog
    private var rootView: View? = null
    private lateinit var onConfirmClick: (() -> Unit)
    private lateinit var onCancelClick: (() -> Unit)
    fun setOnConfirmClick(block: () -> Unit) { onConfirmClick = block }
    fun setOnCancelClick(block: () -> Unit) { onCancelClick = block }
    private lateinit var content: TextView

    init {
        createDialog()
    }


    private fun createDialog() {
        mDialog = Dialog(context)
        rootView = View.inflate(
            context,
            R.layout.dialog_first_open, null
        )
        content = rootView!!.findViewById(R.id.content)
        // Each link opens WebViewActivity with an H5Address constant and a title string, and the
        // dialog stays open behind it.
        rootView!!.mTvUserAgreement.click {
            WebViewActivity.startWebActivity(H5Address.USER, context, "用户协议")
        }
        rootView!!.mTvTerms.click {
            WebViewActivity.startWebActivity(H5Address.PRIVACY, context, "隐私条款")

        }

        rootView!!.mTvCancel.click {
            // Checks isInitialized because calling an unset lateinit callback would throw.
            if (this::onCancelClick.isInitialized) {
                onCancelClick.invoke()
            }
            dismiss()

        }
        rootView!!.mTvConfirm.click {
            if (this::onConfirmClick.isInitialized) {
                onConfirmClick.invoke()
            }
            dismiss()

        }

        mDialog.setContentView(rootView!!)
        // Outside taps are ignored. setCancelable is not called, so the back key can still cancel
        // the dialog without running either callback.
        mDialog.setCanceledOnTouchOutside(false)
        val window = mDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        params?.width =
            DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(
                context, 14f  //动态显示屏宽度减去28dp
            ) * 2
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Reassigning attributes applies the computed width and the wrap-content height to the
        // window.
        window?.attributes = params
    }

    fun setContent(content: String) {
        rootView!!.findViewById<TextView>(R.id.content).text = content
    }

    fun setTitle(content: String) {
        rootView!!.findViewById<TextView>(R.id.title).text = content
    }

    fun setmConfirm(content: String) {
        rootView!!.findViewById<TextView>(R.id.mTvConfirm).text = content
    }

    fun setmTvCancel(content: String) {
        rootView!!.findViewById<TextView>(R.id.mTvCancel).text = content
    }

    // Guarded so repeated calls do not show an already visible dialog again; dismiss() is guarded
    // the same way.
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
