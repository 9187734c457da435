/*
 * Draws a line chart of one sensor's history readings in a tab that shares HistoryDetailsViewModel
 * with its host activity. onCreateView inflates the layout and styles the chart once;
 * onActivityCreated then subscribes to two LiveData streams from the view model. The
 * selectable-sensor list drives the selector card, and a pick is passed back through
 * setSelectedSensorForGraph. Readings from observeSelectedSensorsList become chart entries and
 * short date labels on a background thread, then setChart swaps them into the chart on the UI
 * thread.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.graph

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.gpswox.com.gpswoxclientv3.models.history.SensorHistory
import android.gpswox.com.gpswoxclientv3.models.history.SensorsData
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.selector
import org.jetbrains.anko.uiThread

class GraphFragment : Fragment() {
    private lateinit var rootView: View

    /**
     * Scoped to the activity, so sibling fragments get the same instance; being lazy, its first
     * use must come after the fragment is attached or activity!! throws, and here that first use
     * is in onActivityCreated.
     */
    private val sharedViewModel: HistoryDetailsViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HistoryDetailsViewModel::class.java)
    }

    /**
     * Both formats use the device's default locale; dateFormatFull parses incoming reading dates
     * and dateFormatShort writes the axis labels.
     */
    internal val dateFormatShort = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    internal val dateFormatFull = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_graph, container, false)
        // Must follow the inflate above, because setupChart finds the chart through rootView.
        setupChart()

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing with viewLifecycleOwner ties both subscriptions to the fragment's view, so
        // they stop when the view is destroyed.
        setObservers()
    }

    // ---------------------------------------------------------------------------------------------

    private fun setObservers() {
        // An empty sensor list hides the selector card; any other list fills it in.
        sharedViewModel.observeSensorsSelects().observe(viewLifecycleOwner, object : Observer<List<SensorHistory>> {
            override fun onChanged(selectList: List<SensorHistory>) {
                // Setup selector for select sensor
                if (selectList.isNotEmpty()) setupSelector(selectList)
                else rootView.findViewById<CardView>(R.id.cvBtnSelectSensorGraph).visibility = View.GONE
            }
        })

        sharedViewModel.observeSelectedSensorsList().observe(viewLifecycleOwner, object : Observer<List<SensorsData>> {
            override fun onChanged(detailsData: List<SensorsData>?) {
                // A null or empty list returns without touching the chart, so whatever was drawn
                // before stays visible.
                if (detailsData != null && detailsData.isNotEmpty()) {

                    // Graph data
                    doAsync {
                        // (yValues, xValues)
                        val yValues = ArrayList<Entry>()
                        val xValues = ArrayList<String>()

                        // The reading's index becomes its x position, keeping yValues and xValues
                        // aligned: the third reading sits at x = 2 under the third label.
                        detailsData.forEachIndexed { index, sensorsData ->
                            yValues.add(Entry(sensorsData.value, index))
                            // Turns a full "yyyy-MM-dd HH:mm" timestamp into the shorter "MM-dd
                            // HH:mm" axis label. For example, "2020-03-05 14:30" becomes "03-05
                            // 14:30". Both formats share this fragment and run on a background
                            // thread here, one job at a time, since SimpleDateFormat is not
                            // thread-safe.
                            xValues.add(synchronized(dateFormatFull) { dateFormatShort.format(dateFormatFull.parse(sensorsData.date)) })
                        }

                        // Chart views are only touched here, on the main thread, after both lists
                        // are fully built.
                        uiThread {
                            setChart(yValues, xValues)
                        }
                    }
                }
            }
        })
    }

    // ---------------------------------------------------------------------------------------------

    private fun setupChart() {
        rootView.findViewById<LineChart>(R.id.lineChart).setGridBackgroundColor(getColor(R.color.material_grey200))
        rootView.findViewById<LineChart>(R.id.lineChart).setDrawGridBackground(true)
        // An empty description keeps the chart from drawing a description label.
        rootView.findViewById<LineChart>(R.id.lineChart).setDescription("")
        rootView.findViewById<LineChart>(R.id.lineChart).isDragEnabled = true
        rootView.findViewById<LineChart>(R.id.lineChart).setPinchZoom(true)
        rootView.findViewById<LineChart>(R.id.lineChart).axisLeft.textColor = getColor(R.color.material_black)
        rootView.findViewById<LineChart>(R.id.lineChart).xAxis.textColor = getColor(R.color.material_black)
        rootView.findViewById<LineChart>(R.id.lineChart).xAxis.setGridColor(-0x151516)
        rootView.findViewById<LineChart>(R.id.lineChart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        rootView.findViewById<LineChart>(R.id.lineChart).axisLeft.setGridColor(-0x151516)
        // The left axis shows exactly four labels; passing true forces them to be spread evenly
        // across the axis range.
        rootView.findViewById<LineChart>(R.id.lineChart).axisLeft.setLabelCount(4, true)
    }

    /**
     * Called only with equal-length lists from the observer, where each entry's x index selects
     * its label in xValues.
     */
    internal fun setChart(yValues: ArrayList<Entry>, xValues: ArrayList<String>) {
        // Clearing first drops the old data set, so switching sensors never overlays two lines.
        rootView.findViewById<LineChart>(R.id.lineChart).clear()

        val dataSet = LineDataSet(yValues, "Selected sensor")
        dataSet.color = getColor(R.color.primary)
        dataSet.lineWidth = 1f
        dataSet.setDrawValues(true)
        // Alpha ranges 0 to 255, so 80 gives a fill about a third opaque under the line.
        dataSet.fillAlpha = 80
        dataSet.fillColor = getColor(R.color.primary)
        dataSet.setDrawFilled(true)
        dataSet.setDrawCircles(true)

        val dataSets = arrayListOf<ILineDataSet>(dataSet)
        val lineData = LineData(xValues, dataSets)
        rootView.findViewById<LineChart>(R.id.lineChart).data = lineData
    }

    /**
     * context!! throws if the fragment is detached, so callers run only while it is attached.
     */
    private fun getColor(color: Int) = ContextCompat.getColor(context!!, color)

    private fun setupSelector(selectList: List<SensorHistory>) {
        // The first sensor's name is shown initially, but the view model is not told about it
        // here.
        setSensorSelectorText(selectList[0])

        rootView.findViewById<CardView>(R.id.cvBtnSelectSensorGraph).setOnClickListener {
            // Names are rebuilt on every click in the same order as selectList, so the index the
            // selector returns maps straight back to the chosen SensorHistory.
            val selectNames = mutableListOf<String>()
            selectList.forEach {
                selectNames.add(it.name)
            }

            requireActivity().selector(getString(R.string.sensors), selectNames) { _, i ->
                setSensorSelectorText(selectList[i])
                // Updates the label and then notifies the shared view model of the newly chosen
                // sensor.
                sharedViewModel.setSelectedSensorForGraph(selectList[i])
            }
        }
    }

    internal fun setSensorSelectorText(sensorHistory: SensorHistory) {
        rootView.findViewById<TextView>(R.id.tvSelectedSensorName).text = sensorHistory.name
    }
}
