/*
 * Shows a centered prompt for a new app version as a DialogFragment. The caller sets info,
 * onUpdateClick and isCanCancel before showing it. onStart applies cancelability and width, and
 * onViewCreated fills in the text and wires the buttons. Pressing update passes the version's url
 * to the callback and then always closes the dialog.
 */
package com.lorrenia.app.afair.widget

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.melvabex.mvvm_base.base.click
import com.melvabex.mvvm_base.utils.DisplayUtils
import com.lorrenia.app.afair.model.AppVersionInfo
import com.lorrenia.app.afair.R

class UpdateDialog : DialogFragment() {

    var info: AppVersionInfo? = null
    /**
     * May be left unset, because the update button checks isInitialized before calling it.
     */
    lateinit var onUpdateClick: ((downloadUrl: String) -> Unit)
    /**
     * Read in onStart and onViewCreated, so it must be set before the dialog is shown; when info
     * is set, false also hides the close icon.
     */
    var isCanCancel =  true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_update, container, false)
    }


    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window
        dialog?.setCancelable(isCanCancel)
        dialog?.setCanceledOnTouchOutside(isCanCancel)
        window?.setGravity(Gravity.CENTER) //设置dialog居中
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params: WindowManager.LayoutParams? = window?.attributes
        // Screen width minus a 14dp margin on each side; for example, 1080px at density 3 gives
        // 1080 - 42*2 = 996px.
        params?.width = DisplayUtils.getDeviceWidthAndHeight()[0]-DisplayUtils.dip2px(requireContext(), 14f) * 2
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no info, the title and version text keep the layout's content and the close icon's
        // visibility is left as it is.
        info?.apply {
            requireView().findViewById<TextView>(R.id.mTvTitle).text = "发现有新版本应用"
            requireView().findViewById<TextView>(R.id.mTvTipsText).text = "版本号为:${this.number}"
            requireView().findViewById<ImageView>(R.id.mImgClose).visibility = if (isCanCancel) View.VISIBLE else View.GONE
        }
        requireView().findViewById<ImageView>(R.id.mImgClose).click {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.mTvUpdate).click {
            if (::onUpdateClick.isInitialized && info!=null)
                onUpdateClick(info!!.url)
            dismiss()
        }

    }
}
