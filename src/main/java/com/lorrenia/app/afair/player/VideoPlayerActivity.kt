/*
 * Plays a single video in a GSY player view from this activity's layout, taking its cover URL,
 * stream URL and title from intent extras. initDataAndView makes the status bar black and then
 * builds the player options, and playback starts at position 0 as soon as setup ends. Rotation
 * tracking through OrientationUtils stays off until the player reports prepared, and the screen
 * lock and fullscreen button also act on it. The lifecycle callbacks pause, resume and release the
 * current player, and the isPlay and isPause flags decide whether rotations are forwarded to it.
 */
package com.lorrenia.app.afair.player

import android.content.res.Configuration
import android.os.Build
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import com.melvabex.mvvm_base.base.view.BaseActivity
import com.melvabex.mvvm_base.base.viewmodel.NoViewModel
import com.melvabex.mvvm_base.base.widget.LoadingDialog
import com.lorrenia.app.afair.R
import com.lorrenia.app.afair.utils.GlideUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

class VideoPlayerActivity : BaseActivity<NoViewModel, ViewDataBinding>() {
    /**
     * Becomes true in onPrepared. It decides whether configuration changes reach the player.
     */
    private var isPlay = false
    /**
     * Set in onPause and cleared in onResume, so rotations that arrive while the activity is
     * paused are not forwarded.
     */
    private var isPause = false
    /**
     * Created in initVideoPlayer, so every later use relies on initDataAndView having run first.
     */
    private lateinit var orientationUtils: OrientationUtils
    override val mViewModel: NoViewModel by viewModels()
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initDataAndView() {
        changeStatusBarTextImgColor(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.black)
        }
        initVideoPlayer()
    }

    private fun initVideoPlayer() {
        // A missing coverUrl loads an empty string and a missing title becomes an empty title, but
        // videoUrl is passed on unchanged.
        val coverUrl = intent.getStringExtra("coverUrl")
        val videoUrl = intent.getStringExtra("videoUrl")
        val title = intent.getStringExtra("title")
        val videoPlayer = findViewById<VideoPlayer>(R.id.gsyVideoPlayer)
        orientationUtils = OrientationUtils(this, videoPlayer)
        if (orientationUtils != null) {
            // Rotation tracking starts off and is turned on only in onPrepared, so the screen does
            // not turn before the video is ready.
            orientationUtils.setEnable(false)
        }

        var builder = GSYVideoOptionBuilder()
        val thumbImageView = ImageView(this)
        GlideUtils.loadImage(this, coverUrl ?: "", imageView = thumbImageView)
        thumbImageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // FIT_XY stretches the cover over the full height given by MATCH_PARENT, whatever its
        // aspect ratio.
        thumbImageView.scaleType = ImageView.ScaleType.FIT_XY
        builder.setThumbImageView(thumbImageView)
            .setIsTouchWiget(false).setShrinkImageRes(R.mipmap.icon_shrink)
            .setEnlargeImageRes(R.mipmap.icon_fullscreen).setRotateViewAuto(false)
            .setLockLand(false).setThumbPlay(true).setAutoFullWithSize(true)
            .setShowFullAnimation(false).setNeedLockFull(true).setLooping(false)
            .setUrl(videoUrl).setCacheWithPlay(true).setVideoTitle(title ?: "")
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    if (orientationUtils != null) {
                        orientationUtils.setEnable(true)
                    }
                    // Lets onConfigurationChanged forward rotations.
                    isPlay = true
                }

                override fun onQuitFullscreen(url: String, vararg objects: Any) {
                    super.onQuitFullscreen(url, *objects)
                    // objects[0] and objects[1] are read with no size check, so this callback
                    // expects at least two arguments.
                    Debuger.printfError("***** onQuitFullscreen **** ${objects[0]}")
                    Debuger.printfError("***** onQuitFullscreen **** ${objects[1]}")
                    if (orientationUtils != null) {
                        orientationUtils.backToProtVideo()
                    }
                }
            }).setLockClickListener{view, lock ->
                if (orientationUtils != null) {
                    // Locking the screen stops rotation tracking, and unlocking turns it back on.
                    orientationUtils.setEnable(!lock)
                }
            }.build(videoPlayer)
        videoPlayer.fullscreenButton.setOnClickListener { //直接横屏
            // Turns the screen first, then opens the player in window fullscreen.
            orientationUtils.resolveByClick()

            findViewById<VideoPlayer>(R.id.gsyVideoPlayer).startWindowFullscreen(this, true, true)
            // Each tap toggles the title text: if it is empty it is set to the intent title, such
            // as "Demo", and the next tap clears it to "".
            if (findViewById<VideoPlayer>(R.id.gsyVideoPlayer).findViewById<TextView>(R.id.title).text.isNullOrEmpty()) {
                findViewById<VideoPlayer>(R.id.gsyVideoPlayer).findViewById<TextView>(R.id.title).text = title
            } else {
                findViewById<VideoPlayer>(R.id.gsyVideoPlayer).findViewById<TextView>(R.id.title).text = ""
            }
        }
        // Playback is requested right after setup, before onPrepared has fired.
        videoPlayer.setSeekOnStart(0)
        videoPlayer.startPlayLogic()
    }

    override fun onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo()
        }

        // When this closes a window fullscreen, the activity stays open and the back press only
        // leaves fullscreen.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        // currentPlayer reaches whichever player is showing, so a fullscreen copy is paused as
        // well.
        findViewById<VideoPlayer>(R.id.gsyVideoPlayer).currentPlayer.onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        findViewById<VideoPlayer>(R.id.gsyVideoPlayer).currentPlayer.onVideoResume(false)
        super.onResume()
        // Cleared after resuming, so rotation forwarding resumes only once the player is running
        // again.
        isPause = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // startPlayLogic started the player at once, so it is released whether or not the video
        // reached prepared.
        findViewById<VideoPlayer>(R.id.gsyVideoPlayer).currentPlayer.release()
        if (orientationUtils != null) {
            orientationUtils.releaseListener()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // For example, a rotation before prepared (isPlay false) or while paused is ignored; after
        // prepared and resumed, the player adapts its layout to the new orientation.
        if (isPlay && !isPause) {
            findViewById<VideoPlayer>(R.id.gsyVideoPlayer).onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }
}
