// Stands in for the chart library's com.github.mikephil.charting.charts.LineChart (old API): a
// plain View that keeps the settings and the data it is given and draws the first data set as a
// simple line over its grid background; no touch handling, zoom or labels.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val axisLeft = YAxis()
    val xAxis = XAxis()
    var isDragEnabled: Boolean = false
    var gridBackground: Int = Color.LTGRAY
        private set
    var isDrawGridBackgroundEnabled: Boolean = false
        private set
    var descriptionText: String = ""
        private set
    var isPinchZoomEnabled: Boolean = false
        private set

    var data: LineData? = null
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setGridBackgroundColor(color: Int) {
        gridBackground = color
    }

    fun setDrawGridBackground(enabled: Boolean) {
        isDrawGridBackgroundEnabled = enabled
    }

    fun setDescription(description: String) {
        descriptionText = description
    }

    fun setPinchZoom(enabled: Boolean) {
        isPinchZoomEnabled = enabled
    }

    /** Drops the data, so the chart shows only its background until new data is set. */
    fun clear() {
        data = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isDrawGridBackgroundEnabled) canvas.drawColor(gridBackground)
        // Only the first data set is drawn, as a bare line with no circles, fill or values; the
        // library draws every set.
        val set = data?.dataSets?.firstOrNull() as? LineDataSet ?: return
        val entries = set.entries
        if (entries.isEmpty()) return
        val min = entries.minOf { it.value }
        val max = entries.maxOf { it.value }
        val span = if (max > min) max - min else 1f
        val count = data?.xVals?.size?.coerceAtLeast(entries.size) ?: entries.size
        val stepX = if (count > 1) width.toFloat() / (count - 1) else 0f
        val path = Path()
        entries.forEachIndexed { i, entry ->
            val x = entry.xIndex * stepX
            val y = height - (entry.value - min) / span * height
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        paint.style = Paint.Style.STROKE
        paint.color = set.color
        paint.strokeWidth = set.lineWidth * resources.displayMetrics.density
        canvas.drawPath(path, paint)
    }
}
