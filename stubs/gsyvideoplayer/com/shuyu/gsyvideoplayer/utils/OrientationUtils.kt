// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.OrientationUtils (the library is not served here).
// Turns the activity with the device (OrientationEventListener) while enabled, and on request; the player follows
// through the activity's onConfigurationChanged -> player.onConfigurationChanged.
package com.shuyu.gsyvideoplayer.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

class OrientationUtils(private val mActivity: Activity, videoPlayer: GSYBaseVideoPlayer) {
    /** 0 portrait, 1 landscape, 2 reverse landscape */
    private var mScreenType = 0
    /** After a turn by request the sensor waits until the device is held that way. */
    private var mByClick = false

    /**
     * Follows the sensor whatever the system auto-rotate setting is; the library's
     * OrientationUtils by default stays put when it is off.
     */
    private val mListener = object : OrientationEventListener(mActivity.applicationContext) {
        override fun onOrientationChanged(rotation: Int) {
            val type = when {
                rotation == ORIENTATION_UNKNOWN -> return
                rotation <= 30 || rotation >= 330 -> 0
                rotation in 240..300 -> 1
                rotation in 60..120 -> 2
                else -> return
            }
            if (mByClick) {
                mByClick = type != mScreenType
                return
            }
            if (type != mScreenType) {
                setScreenType(type)
            }
        }
    }

    init {
        mListener.enable()
    }

    fun setEnable(enable: Boolean) {
        if (enable) mListener.enable() else mListener.disable()
    }

    /** The full-screen button: portrait turns to landscape, landscape back to portrait. */
    fun resolveByClick() {
        mByClick = true
        setScreenType(if (mScreenType == 0) 1 else 0)
    }

    /** Back to portrait; returns how long (ms) to wait for the turn, 0 when already portrait. */
    fun backToProtVideo(): Int {
        if (mScreenType == 0) return 0
        mByClick = true
        setScreenType(0)
        return 500
    }

    fun releaseListener() {
        mListener.disable()
    }

    private fun setScreenType(type: Int) {
        mScreenType = type
        mActivity.requestedOrientation = when (type) {
            1 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            2 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
