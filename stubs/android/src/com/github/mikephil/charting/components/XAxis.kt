// Stands in for the chart library's com.github.mikephil.charting.components.XAxis: the x axis and
// where its labels go.
package com.github.mikephil.charting.components

class XAxis : AxisBase() {
    var position: XAxisPosition = XAxisPosition.BOTTOM

    enum class XAxisPosition {
        /**
         * Only BOTTOM; the library also has TOP, BOTH_SIDED and the inside positions.
         */
        BOTTOM
    }
}
