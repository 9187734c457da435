// Stands in for the chart library's com.github.mikephil.charting.components.AxisBase: the look of
// an axis that the app sets.
package com.github.mikephil.charting.components

import android.graphics.Color

open class AxisBase {
    var textColor: Int = Color.BLACK
    var gridLineColor: Int = Color.GRAY
        private set

    fun setGridColor(color: Int) {
        gridLineColor = color
    }
}
