// Stand-in for Matisse's com.zhihu.matisse.SelectionCreator (the library is not served here).
// forResult opens the system image picker for the chosen types; the picker draws its own grid and preview,
// so the look settings (countable, grid size, orientation, thumbnail scale, theme, engine, preview) are accepted only.
package com.zhihu.matisse

import android.content.Intent
import androidx.annotation.StyleRes
import com.zhihu.matisse.engine.ImageEngine

class SelectionCreator internal constructor(private val mMatisse: Matisse, private val mMimeTypes: Set<MimeType>) {
    private var mMaxSelectable = 1

    fun countable(countable: Boolean): SelectionCreator = this

    fun maxSelectable(maxSelectable: Int): SelectionCreator {
        mMaxSelectable = maxSelectable
        return this
    }

    fun showSingleMediaType(showSingleMediaType: Boolean): SelectionCreator = this

    /** The system picker offers no camera; taking a photo has its own path in the app. */
    fun capture(enable: Boolean): SelectionCreator = this

    fun gridExpectedSize(size: Int): SelectionCreator = this

    fun restrictOrientation(orientation: Int): SelectionCreator = this

    fun thumbnailScale(scale: Float): SelectionCreator = this

    fun theme(@StyleRes themeId: Int): SelectionCreator = this

    fun imageEngine(imageEngine: ImageEngine): SelectionCreator = this

    fun showPreview(showPreview: Boolean): SelectionCreator = this

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, mMimeTypes.map { it.mimeTypeName }.toTypedArray())
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1)
        mMatisse.startForResult(intent, requestCode)
    }
}
