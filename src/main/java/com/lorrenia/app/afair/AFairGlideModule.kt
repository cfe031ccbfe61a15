/*
 * Sets Glide's default request options for the whole app. On low-RAM devices images decode as
 * RGB_565 (2 bytes per pixel) instead of ARGB_8888 (4 bytes), which halves bitmap memory. Hardware
 * bitmaps are turned off for every default request.
 */
package com.lorrenia.app.afair

import android.app.ActivityManager
import android.content.Context

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

/**
 * Glide的全局配置设置说明
 */
@GlideModule
class AFairGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val isLowRamDevice =
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .isLowRamDevice
        val requestOptions = RequestOptions()
            .format(if (isLowRamDevice) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888)
            .disallowHardwareConfig()
        builder.setDefaultRequestOptions(requestOptions)
    }

    /**
     * Returning false skips scanning the manifest for older-style Glide module entries, so only
     * this annotated module is applied.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
