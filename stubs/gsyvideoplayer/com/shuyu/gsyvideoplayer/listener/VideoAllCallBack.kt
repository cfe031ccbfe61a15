// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.listener.VideoAllCallBack (the library is not served here):
// the player's callbacks the app overrides. objects[0] is the title, objects[1] the player.
package com.shuyu.gsyvideoplayer.listener

interface VideoAllCallBack {
    fun onPrepared(url: String, vararg objects: Any)

    fun onQuitFullscreen(url: String, vararg objects: Any)
}
