// Stand-in for com.github.dhaval2404.imagepicker (not served; and these machines have no camera):
// only the members the app calls. Instead of opening the camera it hands back an image file that a
// test or the device stand-in names (ImagePicker.imageFile, or the system property
// "imagepicker.image"), cropped, scaled and compressed as the builder asks, as a file Uri.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.io.ByteArrayOutputStream
import java.io.File

class ImagePicker {

    companion object {
        const val RESULT_ERROR = 64
        const val EXTRA_ERROR = "extra.error"

        /** The picture "taken"; when null the system property "imagepicker.image" is read, and when
         * neither names a file the picking counts as cancelled. */
        @JvmStatic
        var imageFile: File? = null

        @JvmStatic
        fun with(fragment: Fragment): Builder = Builder(fragment)

        @JvmStatic
        fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error!"
    }

    class Builder(private val fragment: Fragment) {
        private var cropX = 0f
        private var cropY = 0f
        private var maxSizeKb = 0
        private var maxWidth = 0
        private var maxHeight = 0

        fun crop(x: Float, y: Float): Builder {
            cropX = x
            cropY = y
            return this
        }

        fun compress(maxSize: Int): Builder {
            maxSizeKb = maxSize
            return this
        }

        fun maxResultSize(width: Int, height: Int): Builder {
            maxWidth = width
            maxHeight = height
            return this
        }

        /** Only the camera is offered; the stand-in's "camera" is the named file. */
        fun cameraOnly(): Builder = this

        fun start(completionHandler: ((resultCode: Int, data: Intent?) -> Unit)? = null) {
            var resultCode = Activity.RESULT_CANCELED
            var data: Intent? = null
            val source = imageFile ?: System.getProperty("imagepicker.image")?.let { File(it) }
            if (source != null) {
                val bitmap = if (source.isFile) BitmapFactory.decodeFile(source.path) else null
                if (bitmap == null) {
                    resultCode = RESULT_ERROR
                    data = Intent().putExtra(EXTRA_ERROR, "Failed to read image: $source")
                } else {
                    val out = File(fragment.requireContext().cacheDir, "image_picker_${System.currentTimeMillis()}.jpg")
                    out.writeBytes(encode(scale(crop(bitmap))))
                    resultCode = Activity.RESULT_OK
                    data = Intent().setData(Uri.fromFile(out))
                }
            }
            // With no handler the result is dropped here; the library instead sends it to the
            // fragment's onActivityResult.
            Handler(Looper.getMainLooper()).post { completionHandler?.invoke(resultCode, data) }
        }

        private fun crop(bitmap: Bitmap): Bitmap {
            if (cropX <= 0f || cropY <= 0f) return bitmap
            var width = bitmap.width
            var height = (width * cropY / cropX).toInt()
            if (height > bitmap.height) {
                height = bitmap.height
                width = (height * cropX / cropY).toInt()
            }
            if (width <= 0 || height <= 0) return bitmap
            return Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
        }

        private fun scale(bitmap: Bitmap): Bitmap {
            if (maxWidth <= 0 || maxHeight <= 0) return bitmap
            if (bitmap.width <= maxWidth && bitmap.height <= maxHeight) return bitmap
            val ratio = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
            return Bitmap.createScaledBitmap(
                bitmap, maxOf(1, (bitmap.width * ratio).toInt()), maxOf(1, (bitmap.height * ratio).toInt()), true
            )
        }

        /** JPEG, with the quality lowered step by step until it fits the compress size. */
        private fun encode(bitmap: Bitmap): ByteArray {
            var quality = 100
            while (true) {
                val bytes = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)
                if (maxSizeKb <= 0 || bytes.size() <= maxSizeKb * 1024 || quality <= 10) return bytes.toByteArray()
                quality -= 10
            }
        }
    }
}
