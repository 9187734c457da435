/*
 * Exercises the devices page in the start drawer against the test server: lazy loading and search
 * in a large group, selecting a device, toggling it active, and the actions of the more sheet.
 * Every test starts with openMap and finds rows by their text. Results are checked in the shared
 * view model, in the server's stored JSON and in the intents that the sheet starts.
 */
package android.gpswox.com.gpswoxclientv3.devices

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.DeviceInfoFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivity
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Issue 5, jobs 1-4: the devices page of the start drawer, switching a device, and the device "more" sheet. */
class DevicesPageTest : DevicesAppTest() {

    private fun list(page: android.view.View) = page.findViewById<RecyclerView>(R.id.rcDevicesSelect)

    @Test
    fun bigGroupLoadsInChunksOf150AndSearchFiltersByName() {
        // 152 copies make the Fleet group (id 9) two devices longer than one chunk of 150. The
        // stored selectedGroupId makes Fleet the group the page opens on.
        addFleet(152)
        ShPref.put("selectedGroupId", 9)
        openMap()
        val page = devicesPage()
        until { list(page).count() == 150 }
        // Scrolling the outer NestedScrollView to its end, with the scroll event dispatched by
        // hand, asks for the next chunk, the remaining 2 devices.
        page.findViewById<NestedScrollView>(R.id.nswDevicesFragment).scrollToEnd()
        until { list(page).count() == 152 }
        page.findViewById<EditText>(R.id.etSearchDevice).setText("UNIT 1")
        // The search ignores case. "UNIT 1" matches Unit 1, Unit 10 to 19 and Unit 100 to 152,
        // which is 1 + 10 + 53 = 64 rows. Clearing it restores all 152, not only the first chunk.
        // Both waits get 30 seconds.
        until(30) { list(page).count() == 64 }
        page.findViewById<EditText>(R.id.etSearchDevice).setText("")
        until(30) { list(page).count() == 152 }
    }

    @Test
    fun tappingADeviceShowsItOnTheMapAndClosesTheDrawer() {
        openMap()
        list(devicesPage()).row("Car").performClick()
        until { !drawerOpen() }
        assertEquals("Car", shared.observeSelectedDevice().value!!.name)
    }

    @Test
    fun checkBoxSwitchesTheDeviceOffOnTheServerAndTheMap() {
        openMap()
        list(devicesPage()).row("Car").findViewById<android.view.View>(R.id.rbDeviceSelect).performClick()
        // The server's answer is shown as text somewhere in the window, so the whole view tree is
        // searched.
        until { "Request was successful" in screen.window.decorView.texts() }
        // Unticking sets active to 0 both in the server's stored data and in the list the map
        // draws markers from.
        assertEquals(0, storedDevice("Car")["device_data"].asJsonObject["active"].asInt)
        assertEquals(0, shared.observeDevicesListForMarkers().value!!.first { it.name == "Car" }.device_data!!.active)
    }

    @Test
    fun checkBoxShowsTheServerError() {
        openMap()
        // Car is removed only on the server. The app still lists it, so the toggle request fails
        // and the server's message is shown.
        stored { it[0].asJsonObject.getAsJsonArray("items").remove(0) }
        list(devicesPage()).row("Car").findViewById<android.view.View>(R.id.rbDeviceSelect).performClick()
        until { "Device not found" in screen.window.decorView.texts() }
    }

    @Test
    fun moreSheetShowsOnMapOpensHistoryCommandsAndEdit() {
        openMap()
        list(devicesPage()).row("Car").findViewById<android.view.View>(R.id.ivDeviceMore).performClick()
        until { moreSheet().view != null }
        val sheet = moreSheet().requireView()
        assertTrue("Car" in sheet.texts())

        // Today's history starts at midnight today. The week's history starts seven days back at
        // any time, so only the date is compared.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().time)
        val weekAgo = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }.time)
        for ((id, from) in listOf(R.id.tvTodayHistory to "$today 00:00", R.id.tvWeekHistory to weekAgo)) {
            sheet.findViewById<android.view.View>(id).performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(HistoryDetailsActivity::class.java.name, intent.component!!.className)
            val data = JsonParser().parse(intent.getStringExtra("data")).asJsonObject
            // Car's id is 1, and each history intent carries it in the JSON of its data extra.
            assertEquals(1, data["device_id"].asInt)
            assertTrue("${data["from_date"].asString} ${data["from_time"].asString}".startsWith(from))
        }

        sheet.findViewById<android.view.View>(R.id.tvSendCommand).performClick()
        val command = shadowOf(app).nextStartedActivity
        assertEquals(GprsCommandsActivity::class.java.name, command.component!!.className)
        assertEquals(1, command.getIntExtra("device_id_incoming", 0))

        sheet.findViewById<android.view.View>(R.id.tvEdit).performClick()
        // Edit starts its activity later than the click, so the clock is run until the start is
        // queued.
        until { shadowOf(app).peekNextStartedActivity() != null }
        val edit = shadowOf(app).nextStartedActivity
        assertEquals(AddEditObjectActivity::class.java.name, edit.component!!.className)
        assertEquals("Car", JsonParser().parse(edit.getStringExtra("edit_device_extra")).asJsonObject["name"].asString)

        // Show on map closes the sheet and the drawer; the device-info sheet opens the same "more" sheet.
        sheet.findViewById<android.view.View>(R.id.tvShowOnMap).performClick()
        // The sheet's removal and the closed drawer together confirm that Show on map ran.
        until { !drawerOpen() && screen.supportFragmentManager.findFragmentByTag("test") == null }
        assertEquals("Car", shared.observeSelectedDevice().value!!.name)
        screen.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.deviceInfoFragment
        until { screen.supportFragmentManager.findFragmentById(R.id.flContainer) is DeviceInfoFragment }
        screen.findViewById<android.view.View>(R.id.fabMore).performClick()
        until { screen.supportFragmentManager.findFragmentByTag("test")?.view != null }
        assertTrue("Car" in moreSheet().requireView().texts())
        assertFalse(drawerOpen())
    }

    @Test
    fun movingDevicesShowTheirSpeedAfterTheGroupIsSwitchedBackAndForth() {
        openMap()
        // Switching between Trucks and Couriers twice makes the list show each group again after
        // the other, reusing its row views.
        for (group in listOf("Trucks", "Couriers", "Trucks", "Couriers")) {
            groupsPage().findViewById<RecyclerView>(R.id.rcGroupSelect).row(group).performClick()
            val devices = storedGroup(group).getAsJsonArray("items").map { it.asJsonObject }
            val rows = list(devicesPage())
            // Waits until the row count matches and every laid-out row names a device of the
            // chosen group, so the check below reads only the new group's rows.
            until { rows.childCount == devices.size && (0 until rows.childCount).all { i ->
                devices.any { it["name"].asString == rows.getChildAt(i).findViewById<TextView>(R.id.tvDeviceName).text } } }
            // Online devices show their speed, stopped (ack) ones their stop duration, in the same view.
            for (device in devices.filter { it["online"].asString in listOf("online", "ack") })
                assertEquals(device["name"].asString, android.view.View.VISIBLE, rows.row(device["name"].asString).findViewById<android.view.View>(R.id.tvDeviceSpeed).visibility)
        }
    }
}
