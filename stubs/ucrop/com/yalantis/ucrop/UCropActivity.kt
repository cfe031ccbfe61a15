// Stand-in for uCrop's com.yalantis.ucrop.UCropActivity (the served 2.2.0 extends the old support library's
// AppCompatActivity, absent beside androidx). Crops without an editing screen: reads the source image (turned
// upright by its EXIF orientation), cuts the centre at the asked aspect ratio, scales it down to the maximum size,
// writes it as JPEG to the output Uri and returns RESULT_OK with that Uri (read by UCrop.getOutput).
package com.yalantis.ucrop

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class UCropActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        val ok = input != null && output != null && try {
            crop(input, output)
            true
        } catch (e: Exception) {
            Log.e("UCropActivity", "crop failed: $input", e)
            false
        }
        if (ok) {
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } else {
            Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_SHORT).show()
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun crop(input: Uri, output: Uri) {
        val aspectX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0f)
        val aspectY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0f)
        val maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0)
        val maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0)

        // Big photos are read at a reduced size that still covers the maximum size
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        open(input).use { BitmapFactory.decodeStream(it, null, bounds) }
        val need = maxOf(maxWidth, maxHeight).takeIf { it > 0 } ?: Int.MAX_VALUE
        var sample = 1
        while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= need) sample *= 2
        var bitmap = open(input).use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample }) }
            ?: throw IllegalArgumentException("not an image")
        val degrees = try {
            open(input).use { ExifInterface(it).rotationDegrees }
        } catch (e: Exception) {
            0
        }
        if (degrees != 0) {
            val rotate = Matrix().apply { postRotate(degrees.toFloat()) }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, rotate, true)
        }

        // The centre at the aspect ratio, then scaled into the maximum size
        var width = bitmap.width
        var height = bitmap.height
        if (aspectX > 0 && aspectY > 0) {
            val ratio = aspectX / aspectY
            if (width > height * ratio) width = (height * ratio).toInt() else height = (width / ratio).toInt()
        }
        var scale = 1f
        if (maxWidth > 0 && width > maxWidth) scale = maxWidth.toFloat() / width
        if (maxHeight > 0 && height * scale > maxHeight) scale = maxHeight.toFloat() / height
        val matrix = Matrix().apply { postScale(scale, scale) }
        val result = Bitmap.createBitmap(
            bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height, matrix, true
        )
        openOutput(output).use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun open(uri: Uri): InputStream =
        if (uri.scheme == ContentResolver.SCHEME_FILE) FileInputStream(File(uri.path!!))
        else contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("cannot read $uri")

    private fun openOutput(uri: Uri): OutputStream =
        if (uri.scheme == ContentResolver.SCHEME_FILE) FileOutputStream(File(uri.path!!))
        else contentResolver.openOutputStream(uri) ?: throw IllegalArgumentException("cannot write $uri")

    companion object {
        /** Gestures setting: scale, rotate and aspect ratio all allowed. */
        const val ALL = 3
    }
}
