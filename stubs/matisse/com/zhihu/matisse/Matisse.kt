// Stand-in for Matisse's com.zhihu.matisse.Matisse (the library is not served here).
// The picker is handed on to the system image picker (ACTION_GET_CONTENT); its result is read back by obtainResult.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

class Matisse private constructor(private val mActivity: Activity?, private val mFragment: Fragment?) {

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator {
        return SelectionCreator(this, mimeTypes)
    }

    /** The result goes back to the fragment when picking from one, else to the activity. */
    internal fun startForResult(intent: Intent, requestCode: Int) {
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode)
        } else {
            mActivity?.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        @JvmStatic
        fun from(activity: Activity): Matisse = Matisse(activity, null)

        @JvmStatic
        fun from(fragment: Fragment): Matisse = Matisse(fragment.activity, fragment)

        /** The picked images: several in clipData, one in data. */
        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri> {
            // Reads the system picker's clipData or data, not Matisse's own result extra.
            val clip = data?.clipData
            if (clip != null) {
                return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
            }
            return listOfNotNull(data?.data)
        }
    }
}
