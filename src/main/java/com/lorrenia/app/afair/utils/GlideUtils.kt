/*
 * Loads an image into an ImageView through Glide 4 from any model Glide accepts, such as a String
 * or a Uri. Each request gets a placeholder and an error drawable, and both default to the same
 * resource. The three methods differ only in how the image is transformed: no transformation, a
 * center crop with rounded corners, or a circle crop. Each request is tied to the lifecycle of the
 * given context through Glide.with.
 */
package com.lorrenia.app.afair.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorrenia.app.afair.R

/**
 * 图片加载（Glide 4）。url may be a String or a Uri; an empty or bad url shows the error image.
 */
object GlideUtils {

    fun loadImage(
        context: Context,
        url: Any?,
        placeholder: Int = R.drawable.pay_unclick_bg,
        error: Int = R.drawable.pay_unclick_bg,
        imageView: ImageView
    ) {
        Glide.with(context).load(url)
            .apply(RequestOptions().placeholder(placeholder).error(error))
            .into(imageView)
    }

    /**
     * 圆角图片, radius in dp; 0 or less keeps square corners.
     */
    fun loadRoundImage(
        context: Context,
        url: Any?,
        placeholder: Int = R.drawable.pay_unclick_bg,
        error: Int = R.drawable.pay_unclick_bg,
        radius: Int = 5,
        imageView: ImageView
    ) {
        // Converts the dp radius to whole pixels using the screen density. For example, radius 5
        // at density 3.0 gives 15 px, while radius 1 at density 0.75 gives 0 px and falls back to
        // a plain center crop.
        val px = (radius * context.resources.displayMetrics.density).toInt()
        val options = RequestOptions().placeholder(placeholder).error(error)
        // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped image
        // that fills the view rather than from the source bitmap.
        Glide.with(context).load(url)
            .apply(if (px > 0) options.transform(CenterCrop(), RoundedCorners(px)) else options.centerCrop())
            .into(imageView)
    }

    /**
     * 圆形图片
     */
    fun loadCircleImage(
        context: Context,
        url: Any?,
        placeholder: Int = R.drawable.pay_unclick_bg,
        error: Int = R.drawable.pay_unclick_bg,
        imageView: ImageView
    ) {
        Glide.with(context).load(url)
            .apply(RequestOptions().placeholder(placeholder).error(error).circleCrop())
            .into(imageView)
    }
}
