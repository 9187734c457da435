/*
 * Checks the history details screen end to end: each test but one gets there through openDetails,
 * and one starts the activity alone with a hand-built request. Most expected values are read from
 * HistoryDetailsViewModel's live data, so the assertions compare what each bottom-navigation tab
 * shows with what was loaded rather than with fixed strings. Map playback, the graph's sensor
 * switch, the route list's jump to the map and the log's paged loading are driven by clicks and by
 * running the main looper, either through until or task by task. The log tests raise scroll events
 * by calling ViewTreeObserver's non-public dispatchOnScrollChanged through reflection.
 */
package android.gpswox.com.gpswoxclientv3.history

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.log.LogDialogFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.map.HistoryMapFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.models.history.ItemX
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class HistoryDetailsTest : HistoryAppTest() {

    /**
     * Reads a TextView's text as a String, so assertions compare plain strings and not
     * CharSequence objects.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Gives the GoogleMap behind the fragment's mapView through getMapForTest, so its polylines,
     * markers and camera can be read.
     */
    private fun View.map(): GoogleMap = findViewById<MapView>(R.id.mapView).getMapForTest()
    private fun ItemX.position() = LatLng(lat.toDouble(), lng.toDouble())

    @Test
    fun detailsLoadTheTrackAndTheFirstPageOfMessages() {
        // openDetails has already waited for both the timeline items and the messages, so the
        // value!! reads below cannot meet null.
        val model = viewModel(openDetails())
        // The seeded track: stop, drive, stop, drive, stop; 46 points, 20 messages a page.
        assertEquals(listOf(2, 1, 2, 1, 2), model.observeItemsForTimeline().value!!.map { it.status })
        // sumBy adds up the point counts of all segments, so 46 is the length of the whole track
        // and not of one segment.
        assertEquals(46, model.observeItemsForTimeline().value!!.sumBy { it.items.size })
        // Only one page of messages is loaded until the log is scrolled; the log tests below see
        // it grow to 40 and then 46.
        assertEquals(20, model.observeHistoryMessagesData().value!!.size)
    }

    @Test
    fun aServerErrorIsShownAsAMessage() {
        // Only the sign-in is done here, with no map screen started, so the details activity is
        // the only screen running.
        signIn()
        // As the select screen and the device's quick history build it, for a device the server does not know.
        val data = HistorySelectActivity.DeviceHistoryData().apply { device_id = 999; from_date = "2026-01-01"; from_time = "00:00"; to_date = "2026-01-02"; to_time = "23:59" }
        // The details screen reads its request from the "data" extra as JSON, the same form that
        // HistorySelectTest reads back from the select screen's intent.
        Robolectric.buildActivity(HistoryDetailsActivity::class.java, Intent(app, HistoryDetailsActivity::class.java).putExtra("data", Gson().toJson(data))).setup()
        // until keeps running the main looper, so the toast appears once the server's reply has
        // been handled.
        until { ShadowToast.getTextOfLatestToast() == "Device not found" }
    }

    @Test
    fun mapTabDrawsTheRouteZoomsAndPlaysItBack() {
        val details = openDetails()
        val view = current(details).requireView()
        // No tab is selected here, so this is the map of the fragment the details screen shows
        // first.
        val map = view.map()
        val items = viewModel(details).observeItemsForTimeline().value!!
        // A line per segment, 5 heading arrows (every 5th point) and a status marker per segment once its image is in.
        until { map.polylines.size == 5 && map.markers.size == 10 }
        // Only the status markers have titles, so mapNotNull drops the arrows; the titles are
        // sorted because the markers may be added in any order, which also requires the segment
        // start times to be in ascending string order.
        assertEquals(items.map { it.items.first().deviceTime }, map.markers.mapNotNull { it.title }.sorted())
        // Once drawn, the camera rests on the last point of the last segment.
        assertEquals(items.last().items.last().position(), map.cameraPosition.target)
        view.findViewById<View>(R.id.fabPlus).performClick()
        // One press of fabPlus, from the zoom the screen starts with, leaves the camera at zoom
        // 11.
        assertEquals(11f, map.cameraPosition.zoom)

        // Play: the first step shows the first point; sped up, the rest runs in under 2 s a point.
        view.findViewById<View>(R.id.fabPlay).performClick()
        // runOneTask runs a single posted task at a time, so the first playback step is seen
        // before later steps overwrite the time.
        while (view.text(R.id.tvDeviceMomentDateTime).isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.llInfoContainer).visibility)
        assertEquals(items[0].items[0].deviceTime, view.text(R.id.tvDeviceMomentDateTime))
        assertEquals("0.0 kph", view.text(R.id.tvDeviceMomentSpeed))
        view.findViewById<View>(R.id.fabSpeed).performClick()
        // idle() runs every pending task, moving the clock forward to each delayed one, so the
        // uptime difference measures how long the whole playback took on the test clock.
        val started = SystemClock.uptimeMillis()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(items.last().items.last().deviceTime, view.text(R.id.tvDeviceMomentDateTime))
        // With 46 points, the bound is 46 * 2000 = 92,000 ms.
        assertTrue(SystemClock.uptimeMillis() - started < 46 * 2000)

        // Pause after the end, play again, stop.
        view.findViewById<View>(R.id.fabPause).performClick()
        // After playback has reached the end, pausing leaves play enabled so it can be started
        // again.
        assertTrue(view.findViewById<View>(R.id.fabPlay).isEnabled)
        view.findViewById<View>(R.id.fabPlay).performClick()
        view.findViewById<View>(R.id.fabStop).performClick()
        // Stop hides the info panel that the first play step made visible.
        assertEquals(View.GONE, view.findViewById<View>(R.id.llInfoContainer).visibility)
    }

    @Test
    fun graphTabPlotsSpeedThenTheChosenSensor() {
        val details = openDetails()
        val view = tab(details, R.id.graphFragment).requireView()
        val chart = view.findViewById<LineChart>(R.id.lineChart)
        val points = viewModel(details).observeItemsForTimeline().value!!.flatMap { it.items }
        // The y values of the chart's first data set, or null while the chart has no data yet.
        fun plotted() = (chart.data?.dataSets?.get(0) as LineDataSet?)?.entries?.map { it.value }
        // Speeds of all points in track order, converted to Float to match the chart entries.
        until { plotted() == points.map { it.speed.toFloat() } }
        assertEquals("Speed", view.text(R.id.tvSelectedSensorName))

        view.findViewById<View>(R.id.cvBtnSelectSensorGraph).performClick()
        val selector = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("Speed", "Altitude", "Fuel level"), selector.items.map { it.toString() })
        // Index 1 is "Altitude" in the item list just checked.
        selector.clickOnItem(1)
        until { plotted() == points.map { it.altitude.toFloat() } }
        assertEquals("Altitude", view.text(R.id.tvSelectedSensorName))
    }

    @Test
    fun routeTabListsTheSegmentsAndATapShowsOneOnTheMap() {
        val details = openDetails()
        val view = tab(details, R.id.routeFragment).requireView()
        val items = viewModel(details).observeItemsForTimeline().value!!
        val list = view.findViewById<RecyclerView>(R.id.rcHistoryTimeline)
        until { list.findViewHolderForAdapterPosition(1) != null }
        // One row per segment, the same 5 as the timeline.
        assertEquals(5, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Drive", row.text(R.id.tvTimelineStatus))
        assertEquals(device(1)["name"].asString, row.text(R.id.tvTimelineDeviceName))
        // The row's time text is the segment's show field as given.
        assertEquals(items[1].show, row.text(R.id.tvTimelineDeviceTime))

        tapRow(view, R.id.rcHistoryTimeline, 1)
        // Tapping a row switches the screen to the map fragment, so the wait covers both the
        // switch and the new view.
        until { current(details) is HistoryMapFragment && current(details).view != null }
        val map = current(details).requireView().map()
        // Focusing one segment zooms to 15 and centres on that segment's first point.
        until { map.cameraPosition.zoom == 15f }
        assertEquals(items[1].items[0].position(), map.cameraPosition.target)
    }

    @Test
    fun logTabShowsTheSummaryPagesOnScrollAndOpensTheDetailDialog() {
        val details = openDetails()
        val view = tab(details, R.id.logFragment).requireView()
        val history = viewModel(details).observeHistoryResponse().value!!
        // The summary fields are strings that already carry their units, and they are shown
        // verbatim.
        assertTrue(history.distanceSum.endsWith(" km"))
        assertEquals(listOf(history.distanceSum, history.topSpeed, history.moveDuration, history.stopDuration, history.fuelConsumption),
            listOf(R.id.tvDistanceSum, R.id.tvTopSpeed, R.id.tvMoveDuration, R.id.tvStopDuration, R.id.tvFuelConsumption).map { view.text(it) })

        val list = view.findViewById<RecyclerView>(R.id.rcLog)
        val scroll = view.findViewById<NestedScrollView>(R.id.nsvLogContainer)
        // One page of 20 rows before any scroll.
        until { list.adapter!!.itemCount == 20 }
        // Each scroll to the end asks for one more page: 20 becomes 40, then 46, with 6 rows on
        // the last page.
        for (count in listOf(40, 46)) {
            // Waits until every item is laid out as a child, so the scroll content's height
            // includes all rows before the scroll goes to its bottom.
            until { list.childCount == list.adapter!!.itemCount }
            scroll.scrollTo(0, scroll.getChildAt(0).height)
            // What the next frame's draw tells the scroll listeners (Robolectric draws no frames).
            ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
            until { list.adapter!!.itemCount == count }
        }

        val message = viewModel(details).observeHistoryMessagesData().value!![0]
        tapRow(view, R.id.rcLog, 0)
        // The detail dialog is found by its "detailedLog" tag in the log fragment's fragment
        // manager.
        val dialog = current(details).fragmentManager!!.findFragmentByTag("detailedLog") as LogDialogFragment
        until { dialog.view != null }
        val shown = dialog.requireView()
        assertEquals(message.time, shown.text(R.id.tvLogTime))
        assertEquals(message.speed.toString(), shown.text(R.id.tvLogSpeed))
        assertEquals("gt06", shown.text(R.id.tvLogProtocol))
        assertTrue(shown.text(R.id.tvLogAddress).isNotEmpty())
        // The attribute list has one row per otherArr entry of the tapped message.
        assertEquals(message.otherArr.size, shown.findViewById<RecyclerView>(R.id.rvLogAttr).adapter!!.itemCount)
    }

    /** Scrolls the log to its end and tells the scroll listeners, as the existing log test does. */
    private fun scrollToEnd(scroll: NestedScrollView) {
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
    }

    @Test
    fun logSpinnerStopsWhenScrolledPastTheLastPage() {
        val details = openDetails()
        val view = tab(details, R.id.logFragment).requireView()
        val list = view.findViewById<RecyclerView>(R.id.rcLog)
        // Two scrolls load the pages up to 46; the third scroll below finds no further page.
        for (count in listOf(40, 46)) {
            until { list.childCount == list.adapter!!.itemCount }
            scrollToEnd(view.findViewById(R.id.nsvLogContainer))
            until { list.adapter!!.itemCount == count }
        }
        until { list.childCount == list.adapter!!.itemCount }
        scrollToEnd(view.findViewById(R.id.nsvLogContainer))
        // The loading spinner has to end up hidden even though no page came back.
        until { view.findViewById<View>(R.id.pbLoading).visibility == View.GONE }
        assertFalse(viewModel(details).isLoading)
    }

    @Test
    fun leftLogTabNoLongerAsksForPagesOnScrollsElsewhere() {
        val details = openDetails()
        val log = tab(details, R.id.logFragment).requireView()
        val list = log.findViewById<RecyclerView>(R.id.rcLog)
        // The last scroll goes past the last page, so the log is left scrolled to its end.
        for (count in listOf(40, 46, 46)) {
            until { list.childCount == list.adapter!!.itemCount }
            scrollToEnd(log.findViewById(R.id.nsvLogContainer))
            // Waits for isLoading to clear as well, so each request has ended before the next
            // scroll.
            until { list.adapter!!.itemCount == count && !viewModel(details).isLoading }
        }
        val route = tab(details, R.id.routeFragment).requireView()
        // Views attached to one window share the root's ViewTreeObserver, so this scroll also
        // reaches any listener the log fragment left registered.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(route.viewTreeObserver)
        // isLoading stays false, so no page was requested from the log that is no longer shown.
        assertFalse(viewModel(details).isLoading)
    }
}
