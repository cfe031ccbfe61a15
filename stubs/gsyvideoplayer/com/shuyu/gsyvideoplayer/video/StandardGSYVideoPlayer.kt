// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer (the library is not served here):
// the player with its controls, built in code: cover (thumb), title (id "title", as in the library's layout),
// play/pause button, full-window button and, in the full window, the lock button.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

/**
 * Builds the player's controls in code and shows or hides them from three flags: a tap on the
 * picture, the lock button, and whether this is the full-window copy. setUp takes the builder's
 * options, and copyTo passes them to the full-window copy without the cover. Unlike the library's
 * player, which inflates its controls from a layout and hides them again after a delay, here the
 * controls change only on a tap. There is also no seek bar, time display or progress bar.
 */
open class StandardGSYVideoPlayer : GSYBaseVideoPlayer {
    constructor(context: Context) : super(context)
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val mPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
    private val mThumbContainer = FrameLayout(context)
    private val mTitleView = TextView(context)
    private val mStartButton = ImageView(context)
    private val mLockButton = ImageView(context)
    val fullscreenButton = ImageView(context)
    private var mOptions: GSYVideoOptionBuilder? = null
    private var mLocked = false
    private var mShowControls = true

    init {
        addView(mThumbContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The app finds the title by the id "title" of the library's own layout
        val titleId = resources.getIdentifier("title", "id", context.packageName)
        if (titleId != 0) mTitleView.id = titleId
        mTitleView.setTextColor(Color.WHITE)
        mTitleView.setPadding(mPadding, mPadding, mPadding, mPadding)
        addView(mTitleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        addView(mStartButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        fullscreenButton.setPadding(mPadding, mPadding, mPadding, mPadding)
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom)
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        mLockButton.setPadding(mPadding, mPadding, mPadding, mPadding)
        mLockButton.setImageResource(android.R.drawable.ic_lock_lock)
        addView(mLockButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.START))

        mStartButton.setOnClickListener { pauseOrResume() }
        fullscreenButton.setOnClickListener {
            if (isIfCurrentIsFullscreen) GSYVideoManager.backFromWindowFull(context)
            else startWindowFullscreen(context, true, true)
        }
        mLockButton.setOnClickListener {
            mLocked = !mLocked
            updateControls()
            mOptions?.mLockClickListener?.onClick(it, mLocked)
        }
        mThumbContainer.setOnClickListener { if (mOptions?.mThumbPlay == true) startPlayLogic() }
        // A tap on the picture shows or hides the controls
        setOnClickListener {
            mShowControls = !mShowControls
            updateControls()
        }
        updateControls()
    }

    /** Takes the builder's options; the full-window copy gets them without the cover, which stays here. */
    internal fun setUp(options: GSYVideoOptionBuilder, withThumb: Boolean) {
        mOptions = options
        mUrl = options.mUrl
        mTitle = options.mVideoTitle
        mLooping = options.mLooping
        mLockLand = options.mLockLand
        mVideoAllCallBack = options.mVideoAllCallBack
        mTitleView.text = mTitle
        val thumb = options.mThumbImageView
        if (withThumb && thumb != null) {
            (thumb.parent as? ViewGroup)?.removeView(thumb)
            mThumbContainer.removeAllViews()
            mThumbContainer.addView(thumb, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        updateControls()
    }

    override fun copyTo(full: GSYBaseVideoPlayer) {
        super.copyTo(full)
        val options = mOptions
        if (full is StandardGSYVideoPlayer && options != null) {
            full.setUp(options, false)
        }
    }

    override fun onPlayingChanged(playing: Boolean) {
        if (playing) mThumbContainer.visibility = View.GONE
        updateControls()
    }

    private fun updateControls() {
        val full = isIfCurrentIsFullscreen
        val shown = mShowControls && !mLocked
        val visible = if (shown) View.VISIBLE else View.GONE
        mTitleView.visibility = visible
        mStartButton.visibility = visible
        fullscreenButton.visibility = visible
        mStartButton.setImageResource(if (mPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        val options = mOptions
        val res = if (full) options?.mShrinkImageRes else options?.mEnlargeImageRes
        if (res != null && res != 0) fullscreenButton.setImageResource(res)
        mLockButton.visibility = if (full && options?.mNeedLockFull == true && (mShowControls || mLocked)) View.VISIBLE else View.GONE
        mLockButton.alpha = if (mLocked) 1f else 0.6f
    }
}
