// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.listener.LockClickListener (the library is not served here):
// told when the full-window lock button locks or unlocks the player.
package com.shuyu.gsyvideoplayer.listener

import android.view.View

fun interface LockClickListener {
    fun onClick(view: View, lock: Boolean)
}
