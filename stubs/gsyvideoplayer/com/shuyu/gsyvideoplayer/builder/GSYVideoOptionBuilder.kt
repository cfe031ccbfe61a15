// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder (the library is not served here).
// Collects the options and hands them to the player in build(). Touch gestures, auto rotation, size-based
// fullscreen, the fullscreen animation and the play cache are not part of this stand-in: those setters are accepted only.
package com.shuyu.gsyvideoplayer.builder

import android.view.View
import androidx.annotation.DrawableRes
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class GSYVideoOptionBuilder {
    internal var mThumbImageView: View? = null
    internal var mShrinkImageRes = 0
    internal var mEnlargeImageRes = 0
    internal var mLockLand = false
    internal var mThumbPlay = false
    internal var mNeedLockFull = false
    internal var mLooping = false
    internal var mUrl: String? = null
    internal var mVideoTitle = ""
    internal var mVideoAllCallBack: VideoAllCallBack? = null
    internal var mLockClickListener: LockClickListener? = null

    fun setThumbImageView(view: View): GSYVideoOptionBuilder = apply { mThumbImageView = view }

    fun setIsTouchWiget(isTouchWiget: Boolean): GSYVideoOptionBuilder = this

    fun setShrinkImageRes(@DrawableRes res: Int): GSYVideoOptionBuilder = apply { mShrinkImageRes = res }

    fun setEnlargeImageRes(@DrawableRes res: Int): GSYVideoOptionBuilder = apply { mEnlargeImageRes = res }

    fun setRotateViewAuto(rotateViewAuto: Boolean): GSYVideoOptionBuilder = this

    /** Full window always in landscape. */
    fun setLockLand(lockLand: Boolean): GSYVideoOptionBuilder = apply { mLockLand = lockLand }

    /** A tap on the cover starts playing. */
    fun setThumbPlay(thumbPlay: Boolean): GSYVideoOptionBuilder = apply { mThumbPlay = thumbPlay }

    fun setAutoFullWithSize(autoFullWithSize: Boolean): GSYVideoOptionBuilder = this

    fun setShowFullAnimation(showFullAnimation: Boolean): GSYVideoOptionBuilder = this

    /** Shows the lock button in the full window. */
    fun setNeedLockFull(needLockFull: Boolean): GSYVideoOptionBuilder = apply { mNeedLockFull = needLockFull }

    fun setLooping(looping: Boolean): GSYVideoOptionBuilder = apply { mLooping = looping }

    fun setUrl(url: String?): GSYVideoOptionBuilder = apply { mUrl = url }

    fun setCacheWithPlay(cacheWithPlay: Boolean): GSYVideoOptionBuilder = this

    fun setVideoTitle(videoTitle: String?): GSYVideoOptionBuilder = apply { mVideoTitle = videoTitle ?: "" }

    fun setVideoAllCallBack(callBack: VideoAllCallBack?): GSYVideoOptionBuilder = apply { mVideoAllCallBack = callBack }

    fun setLockClickListener(listener: LockClickListener?): GSYVideoOptionBuilder = apply { mLockClickListener = listener }

    fun build(player: StandardGSYVideoPlayer) {
        player.setUp(this, true)
    }
}
