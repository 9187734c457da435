/*
 * Checks the history select screen reached through openSelect. The device search dialog lists the
 * server's devices, the period starts at today and its date picker is bounded, and search hands
 * the picked device and period to the details screen as a JSON "data" extra. Picks go through the
 * shared pickDevice and pickDateTime helpers, which drive the real dialogs.
 */
package android.gpswox.com.gpswoxclientv3.history

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HistorySelectTest : HistoryAppTest() {

    private fun HistorySelectActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun searchDialogFindsCachedDevicesAndThePickShowsSearch() {
        val select = openSelect()
        // Every device name across all of the server's groups.
        val names = server.data().getAsJsonArray("groups").flatMap { it.asJsonObject.getAsJsonArray("items") }.map { it.asJsonObject["name"].asString }
        // The device button is usable only once its click listener is set, so the click waits for
        // it.
        until { select.findViewById<View>(R.id.cvBtnSelectDevice).hasOnClickListeners() }
        select.findViewById<View>(R.id.cvBtnSelectDevice).performClick()
        val list = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<ListView>().first()
        // Both sides are sorted, so the dialog's own order is not checked.
        assertEquals(names.sorted(), (0 until list.count).map { list.adapter.getItem(it) as String }.sorted())
        // Closed so that pickDevice later works on a fresh dialog as the latest one.
        ShadowDialog.getLatestDialog().dismiss()

        // Search stays hidden until a device has been picked.
        assertEquals(View.GONE, select.findViewById<View>(R.id.fabSearch).visibility)
        val name = device(1)["name"].asString
        pickDevice(select, name)
        assertEquals(name, select.text(R.id.tvSelectedDeviceName))
        assertEquals(View.VISIBLE, select.findViewById<View>(R.id.fabSearch).visibility)
    }

    @Test
    fun periodStartsTodayAndPicksGoBackThirtyDaysKeepingTheYear() {
        val select = openSelect()
        // Formatted in the default locale, in the same pattern as the date cards.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        assertEquals("$today 00:00", select.text(R.id.tvSelectedDateFromValue))
        assertEquals("$today 23:59", select.text(R.id.tvSelectedDateToValue))

        // The date goes straight to the listener, so it need not fall inside the picker's range;
        // the card keeps its year.
        val lastYear = Calendar.getInstance().apply { set(get(Calendar.YEAR) - 1, Calendar.DECEMBER, 30) }
        val picker = pickDateTime(select, R.id.cvBtnSelectDateFrom, lastYear, 7, 45).datePicker
        // The picker's latest date is now, within one minute.
        assertTrue(Math.abs(picker.maxDate - System.currentTimeMillis()) < 60_000)
        // The earliest date is 30 days, 2,592,000,000 ms, before the latest.
        assertEquals(30L * 24 * 60 * 60 * 1000, picker.maxDate - picker.minDate)
        assertEquals("${lastYear.get(Calendar.YEAR)}-12-30 07:45", select.text(R.id.tvSelectedDateFromValue))
        assertEquals("$today 23:59", select.text(R.id.tvSelectedDateToValue))
    }

    @Test
    fun searchOpensTheDetailsOfThePickedDeviceAndPeriod() {
        val select = openSelect()
        pickDevice(select, device(1)["name"].asString)
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        pickDateTime(select, R.id.cvBtnSelectDateFrom, yesterday, 6, 30)
        select.findViewById<View>(R.id.fabSearch).performClick()

        // peekNextStartedActivity reads the intent without taking it off the queue, so follow can
        // still start it below.
        val data = JsonParser().parse(shadowOf(app).peekNextStartedActivity().getStringExtra("data")).asJsonObject
        assertEquals(1, data["device_id"].asInt)
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(yesterday.time), data["from_date"].asString)
        assertEquals("06:30", data["from_time"].asString)
        // The To card was not touched, so it keeps its default 23:59.
        assertEquals("23:59", data["to_time"].asString)
        follow(HistoryDetailsActivity::class.java)
    }
}
