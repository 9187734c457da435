// Stands in for the chart library's com.github.mikephil.charting.data.LineDataSet: keeps the
// points, the label and the look it is given.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineDataSet(override val entries: List<Entry>, val label: String) : ILineDataSet {
    var color: Int = Color.BLACK
    var lineWidth: Float = 1f
    var fillAlpha: Int = 0
    var fillColor: Int = Color.BLACK
    /**
     * False here; the library draws values and circles by default.
     */
    var isDrawValuesEnabled: Boolean = false
        private set
    var isDrawFilledEnabled: Boolean = false
        private set
    var isDrawCirclesEnabled: Boolean = false
        private set

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }

    fun setDrawFilled(enabled: Boolean) {
        isDrawFilledEnabled = enabled
    }

    fun setDrawCircles(enabled: Boolean) {
        isDrawCirclesEnabled = enabled
    }
}
