/*
 * Builds a permission prompt on the shared dialog_cancel_signup layout, and the type picks the
 * message and the confirm label. Type 0 gives the go-to-settings text, and every other value gives
 * the request-again text. setCancelable must be called before createDialog, because its flag is
 * copied into the Dialog there. The listeners can be set after createDialog, and show comes last.
 * Both buttons dismiss the dialog before calling their listener. startSettingActivity opens this
 * app's details page in the system settings, which suits the settings case.
 */
package com.lorrenia.app.afair.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.utils.DisplayUtils
import com.lorrenia.app.afair.R

/**
 * 权限提示对话框: createDialog(0) asks the user to open the system settings after a permanent
 * denial, createDialog(2) asks whether to request the permission again. Uses the
 * dialog_cancel_signup layout like CancelSignUpDialog.
 */
class PermissionDialog(val context: Context) {
    /**
     * Stays null until createDialog runs, so show and dismiss do nothing before then.
     */
    private var mDialog: Dialog? = null
    private var mCancelable = true
    private var mConfirmListener: OnConfirmListener? = null
    private var mCancelListener: OnCancelListener? = null

    fun interface OnConfirmListener {
        fun onConfirm(v: View?)
    }

    fun interface OnCancelListener {
        fun onCancel(v: View?)
    }

    /**
     * Kept until createDialog builds the dialog.
     */
    fun setCancelable(cancelable: Boolean): PermissionDialog {
        mCancelable = cancelable
        return this
    }

    /**
     * Each call builds a new Dialog and replaces mDialog, so show and dismiss only ever act on the
     * latest dialog.
     */
    fun createDialog(type: Int): PermissionDialog {
        val dialog = Dialog(context)
        val rootView = View.inflate(context, R.layout.dialog_cancel_signup, null)
        val content = rootView.findViewById<TextView>(R.id.content)
        val cancel = rootView.findViewById<TextView>(R.id.mTvCancel)
        val confirm = rootView.findViewById<TextView>(R.id.mTvConfirm)
        rootView.findViewById<TextView>(R.id.title).text = "权限申请"
        if (type == 0) {
            content.text = "所需权限已被拒绝，请前往系统设置中开启"
            confirm.text = "去设置"
        } else {
            content.text = "该功能需要相应权限才能使用，是否重新申请？"
            confirm.text = "重新申请"
        }
        cancel.text = "取消"
        // Listeners are read at click time, so they may be set after createDialog.
        cancel.click {
            dismiss()
            mCancelListener?.onCancel(cancel)
        }
        confirm.click {
            dismiss()
            mConfirmListener?.onConfirm(confirm)
        }
        dialog.setContentView(rootView)
        // Both the back press and an outside touch follow the same flag, so a non-cancelable
        // dialog closes only through its buttons.
        dialog.setCancelable(mCancelable)
        dialog.setCanceledOnTouchOutside(mCancelable)
        dialog.window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val layoutParams = window.attributes
            // Screen width minus a 14dp margin on each side, as the other dialogs.
            layoutParams.width = DisplayUtils.getDeviceWidthAndHeight()[0] - DisplayUtils.dip2px(context, 14F) * 2
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
        mDialog = dialog
        return this
    }

    fun setConfirmListener(listener: OnConfirmListener): PermissionDialog {
        mConfirmListener = listener
        return this
    }

    fun setCancelListener(listener: OnCancelListener): PermissionDialog {
        mCancelListener = listener
        return this
    }

    fun show() {
        // The check is false when mDialog is null, so show before createDialog does nothing, and a
        // second show while the dialog is visible is ignored.
        if (mDialog?.isShowing == false) {
            mDialog?.show()
        }
    }

    fun dismiss() {
        // Does nothing when there is no dialog or it is already hidden, which lets the button
        // handlers call it unconditionally.
        if (mDialog?.isShowing == true) {
            mDialog?.dismiss()
        }
    }

    companion object {
        /**
         * 打开本应用的系统设置详情页
         */
        fun startSettingActivity(activity: Activity?) {
            activity ?: return
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The "package" scheme together with this app's name selects this app's own details
            // page rather than the general settings list.
            intent.data = Uri.fromParts("package", activity.packageName, null)
            activity.startActivity(intent)
        }
    }
}
