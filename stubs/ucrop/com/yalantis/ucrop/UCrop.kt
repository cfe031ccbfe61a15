// Stand-in for uCrop's com.yalantis.ucrop.UCrop (the served 2.2.0 is built on the old support library:
// its UCropActivity extends android.support.v7 AppCompatActivity, absent beside androidx).
// Builds the intent for UCropActivity, starts it for REQUEST_CROP and reads the cropped image's Uri from the result.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.ColorInt

class UCrop private constructor(source: Uri, destination: Uri) {
    private val mCropOptionsBundle = Bundle().apply {
        putParcelable(EXTRA_INPUT_URI, source)
        putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    fun withAspectRatio(x: Float, y: Float): UCrop {
        mCropOptionsBundle.putFloat(EXTRA_ASPECT_X, x)
        mCropOptionsBundle.putFloat(EXTRA_ASPECT_Y, y)
        return this
    }

    fun withMaxResultSize(width: Int, height: Int): UCrop {
        mCropOptionsBundle.putInt(EXTRA_MAX_WIDTH, width)
        mCropOptionsBundle.putInt(EXTRA_MAX_HEIGHT, height)
        return this
    }

    fun withOptions(options: Options): UCrop = this

    fun start(activity: Activity) {
        activity.startActivityForResult(
            Intent(activity, UCropActivity::class.java).putExtras(mCropOptionsBundle), REQUEST_CROP
        )
    }

    /**
     * The look and gestures of the crop screen. This stand-in crops without an editing screen (see UCropActivity),
     * so these settings are accepted only.
     */
    class Options {
        fun setToolbarTitle(text: String?) {}

        fun setStatusBarColor(@ColorInt color: Int) {}

        fun setAllowedGestures(tabScale: Int, tabRotate: Int, tabAspectRatio: Int) {}

        fun setCropFrameStrokeWidth(width: Int) {}

        fun setMaxScaleMultiplier(maxScaleMultiplier: Float) {}

        fun setHideBottomControls(hide: Boolean) {}

        fun setShowCropGrid(show: Boolean) {}

        fun setCircleDimmedLayer(isCircle: Boolean) {}

        fun setShowCropFrame(show: Boolean) {}

        fun setToolbarWidgetColor(@ColorInt color: Int) {}

        fun setDimmedLayerColor(@ColorInt color: Int) {}

        fun setToolbarColor(@ColorInt color: Int) {}

        fun setCropGridColor(@ColorInt color: Int) {}

        fun setCropFrameColor(@ColorInt color: Int) {}
    }

    companion object {
        const val REQUEST_CROP = 69
        internal const val EXTRA_INPUT_URI = "ucrop.input"
        internal const val EXTRA_OUTPUT_URI = "ucrop.output"
        internal const val EXTRA_ASPECT_X = "ucrop.aspect_x"
        internal const val EXTRA_ASPECT_Y = "ucrop.aspect_y"
        internal const val EXTRA_MAX_WIDTH = "ucrop.max_width"
        internal const val EXTRA_MAX_HEIGHT = "ucrop.max_height"

        @JvmStatic
        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)

        /** The cropped image, or null when the result holds none. */
        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}
