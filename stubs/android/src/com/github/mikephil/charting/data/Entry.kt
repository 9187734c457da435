// Stands in for the chart library's com.github.mikephil.charting.data.Entry (old API): one point,
// its value and the index of its x label.
package com.github.mikephil.charting.data

class Entry(val value: Float, val xIndex: Int)
