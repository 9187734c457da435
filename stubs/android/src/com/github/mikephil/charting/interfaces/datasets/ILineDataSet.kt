// Stands in for the chart library's com.github.mikephil.charting.interfaces.datasets.ILineDataSet:
// a set of line points that LineData holds.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry

interface ILineDataSet {
    val entries: List<Entry>
}
