// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.GSYVideoManager (the library is not served here):
// only backFromWindowFull, which closes the full-window player shown over the activity.
package com.shuyu.gsyvideoplayer

import android.content.Context
import android.view.ViewGroup
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

object GSYVideoManager {
    /** Returns true when a full-window player was open in this activity and has been closed. */
    @JvmStatic
    fun backFromWindowFull(context: Context): Boolean {
        val activity = GSYBaseVideoPlayer.scanForActivity(context) ?: return false
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return false
        for (i in content.childCount - 1 downTo 0) {
            val full = content.getChildAt(i) as? GSYBaseVideoPlayer ?: continue
            if (full.isIfCurrentIsFullscreen) {
                return full.backFromFull()
            }
        }
        return false
    }
}
