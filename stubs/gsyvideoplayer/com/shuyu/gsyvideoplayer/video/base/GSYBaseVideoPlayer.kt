// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer (the library is not served here).
// Plays the URL with the platform VideoView (MediaPlayer). The full window is a copy of the player
// (made through its (Context, Boolean) constructor) laid over the activity's content, which goes on from the same
// position; leaving it hands the position back to the small player.
package com.shuyu.gsyvideoplayer.video.base

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

abstract class GSYBaseVideoPlayer : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, fullFlag: Boolean?) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    protected val mVideoView = VideoView(context)
    protected var mUrl: String? = null
    protected var mTitle = ""
    protected var mLooping = false
    protected var mLockLand = false
    protected var mVideoAllCallBack: VideoAllCallBack? = null
    /** True from a start until pause, completion or error. */
    protected var mPlaying = false
    /** True once the URL has been handed to the VideoView. */
    private var mStarted = false
    private var mSeekOnStart = 0L
    private var mPausePosition = 0
    private var mPausedWhilePlaying = false
    /** On the small player: its full-window copy while one is shown. */
    private var mFullPlayer: GSYBaseVideoPlayer? = null
    /** On a full-window copy: the small player it came from. */
    private var mSmallPlayer: GSYBaseVideoPlayer? = null
    private var mHideActionBar = false
    private var mHideStatusBar = false

    init {
        setBackgroundColor(0xFF000000.toInt())
        addView(mVideoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        mVideoView.setOnPreparedListener { mp ->
            mp.isLooping = mLooping
            mVideoAllCallBack?.onPrepared(mUrl ?: "", mTitle, this)
        }
        mVideoView.setOnCompletionListener { setPlaying(false) }
        mVideoView.setOnErrorListener { _, what, extra ->
            Log.e("GSYVideoPlayer", "play error $what/$extra: $mUrl")
            setPlaying(false)
            true
        }
    }

    val isIfCurrentIsFullscreen: Boolean
        get() = mSmallPlayer != null

    /** The player that is playing: the full-window copy while shown, else this one. */
    val currentPlayer: GSYBaseVideoPlayer
        get() = mFullPlayer ?: this

    fun setSeekOnStart(seekOnStart: Long) {
        mSeekOnStart = seekOnStart
    }

    open fun startPlayLogic() {
        playFrom(mSeekOnStart.toInt(), true)
    }

    fun onVideoPause() {
        mPausedWhilePlaying = mPlaying
        if (mPlaying) {
            mPausePosition = mVideoView.currentPosition
            mVideoView.pause()
            setPlaying(false)
        }
    }

    /**
     * Goes on after onVideoPause. VideoView drops its media player with its surface while the activity is
     * hidden, so the paused position is always given back to it (what seek asks for in the library).
     */
    fun onVideoResume(seek: Boolean) {
        if (!mPausedWhilePlaying) return
        mPausedWhilePlaying = false
        mVideoView.seekTo(mPausePosition)
        mVideoView.start()
        setPlaying(true)
    }

    fun release() {
        mVideoView.stopPlayback()
        mStarted = false
        setPlaying(false)
    }

    /** actionBar / statusBar: hide the action bar / status bar while the full window is shown. */
    open fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer? {
        if (isIfCurrentIsFullscreen) return this
        mFullPlayer?.let { return it }
        val activity = scanForActivity(context) ?: return null
        val full = newCopy(activity)
        full.mSmallPlayer = this
        full.mHideActionBar = actionBar
        full.mHideStatusBar = statusBar
        copyTo(full)
        val position = mVideoView.currentPosition
        val playing = mPlaying
        mVideoView.stopPlayback()
        setPlaying(false)
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(full, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        if (statusBar) activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (actionBar) (activity as? AppCompatActivity)?.supportActionBar?.hide() ?: activity.actionBar?.hide()
        if (mLockLand) activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        mFullPlayer = full
        // This stub never calls onEnterFullscreen, unlike the library; only leaving the full
        // window reports onQuitFullscreen.
        full.playFrom(position, playing)
        return full
    }

    /** Called on the full-window copy: closes it and lets the small player go on. */
    internal fun backFromFull(): Boolean {
        val small = mSmallPlayer ?: return false
        val activity = scanForActivity(context)
        val position = mVideoView.currentPosition
        val playing = mPlaying
        mVideoView.stopPlayback()
        (parent as? ViewGroup)?.removeView(this)
        if (activity != null) {
            if (mHideStatusBar) activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (mHideActionBar) (activity as? AppCompatActivity)?.supportActionBar?.show() ?: activity.actionBar?.show()
        }
        mSmallPlayer = null
        small.mFullPlayer = null
        small.playFrom(position, playing)
        small.mVideoAllCallBack?.onQuitFullscreen(small.mUrl ?: "", small.mTitle, this)
        return true
    }

    /** Landscape opens the full window, portrait closes it. */
    fun onConfigurationChanged(
        activity: Activity,
        newConfig: Configuration,
        orientationUtils: OrientationUtils?,
        hideActionBar: Boolean,
        hideStatusBar: Boolean
    ) {
        // orientationUtils is ignored in this stub; the library's version re-enables it on the way
        // back to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isIfCurrentIsFullscreen && mFullPlayer == null) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar)
            }
        } else {
            mFullPlayer?.backFromFull()
        }
    }

    /** Gives the full-window copy what it needs to play on. */
    protected open fun copyTo(full: GSYBaseVideoPlayer) {
        full.mUrl = mUrl
        full.mTitle = mTitle
        full.mLooping = mLooping
        full.mVideoAllCallBack = mVideoAllCallBack
    }

    /** Told when playing starts or stops, to update the controls. */
    protected open fun onPlayingChanged(playing: Boolean) {
    }

    private fun setPlaying(playing: Boolean) {
        mPlaying = playing
        onPlayingChanged(playing)
    }

    protected fun playFrom(position: Int, play: Boolean) {
        val url = mUrl
        if (url.isNullOrEmpty()) return
        mVideoView.setVideoURI(Uri.parse(url))
        mStarted = true
        if (position > 0) mVideoView.seekTo(position)
        if (play) {
            mVideoView.start()
            setPlaying(true)
        }
    }

    protected fun pauseOrResume() {
        if (mPlaying) {
            mVideoView.pause()
            setPlaying(false)
        } else if (mStarted) {
            mVideoView.start()
            setPlaying(true)
        } else {
            playFrom(mSeekOnStart.toInt(), true)
        }
    }

    private fun newCopy(context: Context): GSYBaseVideoPlayer {
        val copy = try {
            javaClass.getConstructor(Context::class.java, java.lang.Boolean::class.java).newInstance(context, true)
        } catch (e: NoSuchMethodException) {
            javaClass.getConstructor(Context::class.java).newInstance(context)
        }
        copy.id = generateViewId()
        return copy
    }

    companion object {
        @JvmStatic
        fun scanForActivity(context: Context?): Activity? = when (context) {
            is Activity -> context
            is ContextWrapper -> scanForActivity(context.baseContext)
            else -> null
        }
    }
}
