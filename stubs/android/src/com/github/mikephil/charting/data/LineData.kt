// Stands in for the chart library's com.github.mikephil.charting.data.LineData (old API): the x
// labels and the data sets of a line chart.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineData(val xVals: List<String>, val dataSets: List<ILineDataSet>)
