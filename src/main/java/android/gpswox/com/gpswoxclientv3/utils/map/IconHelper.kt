/*
 * Renders a drawable resource into an ARGB_8888 bitmap at its intrinsic size, tinted when a colour
 * is given, then returns a copy rotated by course. Both public overloads share this
 * draw-then-rotate path.
 */
package android.gpswox.com.gpswoxclientv3.utils.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Turns drawable resources into marker bitmaps, turned by a course in degrees.
 */
object IconHelper {

    /**
     * Renders the drawable at its intrinsic size, untinted, rotated by course degrees.
     */
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, course: Float): Bitmap {
        return rotate(drawToBitmap(context, drawableId, null), course)
    }

    /**
     * color is a colour resource id, not a colour value, since drawToBitmap resolves it with
     * ContextCompat.getColor.
     */
    fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, color: Int, course: Float): Bitmap {
        return rotate(drawToBitmap(context, drawableId, color), course)
    }

    private fun drawToBitmap(context: Context, drawableId: Int, color: Int?): Bitmap {
        var drawable = ContextCompat.getDrawable(context, drawableId)
        if (color != null) {
            drawable?.setTint(ContextCompat.getColor(context, color))
        }
        drawable = DrawableCompat.wrap(drawable!!).mutate()
        // A drawable whose intrinsic width or height is 0 or below makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun rotate(bitmap: Bitmap, course: Float): Bitmap {
        val matrix = android.graphics.Matrix()
        matrix.postRotate(course)
        // The returned bitmap is sized to the rotated bounds: a 48×48 icon at course 45 becomes
        // about 68×68 (48·√2), and at course 90 it stays 48×48.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
