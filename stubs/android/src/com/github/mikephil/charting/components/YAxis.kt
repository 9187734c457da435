// Stands in for the chart library's com.github.mikephil.charting.components.YAxis: the y axis and
// how many labels it shows.
package com.github.mikephil.charting.components

class YAxis : AxisBase() {
    var labelCount: Int = 6
        private set
    var forceLabels: Boolean = false
        private set

    fun setLabelCount(count: Int, force: Boolean) {
        // Kept as given; the library clamps the count to 2..25.
        labelCount = count
        forceLabels = force
    }
}
