// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack (the library is not served here):
// an empty VideoAllCallBack to override from.
package com.shuyu.gsyvideoplayer.listener

open class GSYSampleCallBack : VideoAllCallBack {
    override fun onPrepared(url: String, vararg objects: Any) {
    }

    override fun onQuitFullscreen(url: String, vararg objects: Any) {
    }
}
