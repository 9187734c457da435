/*
 * Exercises the tasks screen and its add form against the server's stored "tasks" and "groups"
 * data: paging on scroll, filtering, the add form's checks, the place picker, and a full save.
 * scrollToEnd forces a fixed layout and fires the scroll-changed event by reflection, because no
 * frames are drawn here. cacheDevices writes the devices to the app database before the add form
 * reads them through TasksSharedViewModel. Pickers are followed as started activities, their
 * answers are handed back with returnResult, and the asynchronous loads that follow are polled
 * with waitFor.
 */
package android.gpswox.com.gpswoxclientv3.places

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksSharedViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.addTask.AddTaskActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.placePicker.PlacePickerActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.placePicker.PlacePickerData
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class TasksTest : PlacesTest() {
    /**
     * The address text the picker shows when the geocoder finds nothing; the saved task is
     * expected to carry the same text.
     */
    private val NO_ADDRESS = "No address available"

    private fun list(screen: TasksActivity) = screen.findViewById<RecyclerView>(R.id.rvTasks)

    /**
     * Binds each row afresh to read its title, so the order is the adapter's, not only what is on
     * screen.
     */
    private fun titles(screen: TasksActivity) =
        (0 until count(list(screen))).map { row(list(screen), it).findViewById<TextView>(R.id.tvTitleSelf).text.toString() }

    /** Scrolls the task list to its end, as a finger would, and lets the frame that follows run. */
    private fun scrollToEnd(screen: TasksActivity) {
        val scroll = screen.findViewById<NestedScrollView>(R.id.nsvContainer)
        // EXACTLY specs fix the scroll view at 480 by 800 pixels whatever its content.
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        scroll.measure(exactly(480), exactly(800))
        scroll.layout(scroll.left, scroll.top, scroll.left + 480, scroll.top + 800)
        // Scrolling to the child's bottom minus the view height reaches the last possible offset;
        // for example, a child ending at 2000 in an 800-high view gives scrollY 1200.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // A drawn frame tells the scroll listeners; the window here draws no frames.
        scroll.viewTreeObserver.javaClass.getDeclaredMethod("dispatchOnScrollChanged")
            .apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
    }

    @Test
    fun tasksPageInAsTheListIsScrolledPastTheFirstPage() {
        val screen = openTool(R.string.tasks, TasksActivity::class.java)
        // The first page holds 10 tasks, and each scroll to the end loads one more page: 10 more,
        // then the last 4, for 24.
        waitFor { count(list(screen)) == 10 }
        scrollToEnd(screen)
        waitFor { count(list(screen)) == 20 }
        scrollToEnd(screen)
        waitFor { count(list(screen)) == 24 }
        // The list shows the stored tasks in reverse order, so the last stored task comes first.
        assertEquals(stored("tasks").map { it.asJsonObject["title"].asString }.reversed(), titles(screen))
    }

    @Test
    fun filterByTitleAndInvoiceNumberShowsTheMatchingTasks() {
        val screen = openTool(R.string.tasks, TasksActivity::class.java)
        waitFor { count(list(screen)) == 10 }
        screen.findViewById<View>(R.id.fabFilter).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // With both fields set, exactly two tasks are expected, and in this order.
        dialog.findViewById<EditText>(R.id.etFilterTitle).setText("furniture")
        dialog.findViewById<EditText>(R.id.etFilterInvoiceNumber).setText("INV-101")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { count(list(screen)) == 2 }
        assertEquals(listOf("Office furniture #19", "Office furniture #13"), titles(screen))
    }

    @Test
    fun addFormChecksShowTheirMessages() {
        // Devices go into the database before the form opens, so its device list can load them.
        val device = cacheDevices()[0]
        val add = openAddTask()
        // An empty form fails first on the device, then, once a device is chosen, on the title, so
        // the checks run in this order.
        add.findViewById<View>(R.id.fabSave).performClick()
        idle()
        assertEquals(add.getString(R.string.taskDeviceRequired), ShadowToast.getTextOfLatestToast())
        chooseDevice(add, device)
        add.findViewById<View>(R.id.fabSave).performClick()
        idle()
        assertEquals(add.getString(R.string.taskTitleRequired), ShadowToast.getTextOfLatestToast())
        // Neither refused save reached the server: the stored count stays at the seeded 24.
        assertEquals(24, stored("tasks").size())
    }

    @Test
    fun placePickerReturnsTheTappedPointWithItsAddress() {
        val add = openAddTask()
        add.findViewById<View>(R.id.cvBtnTaskDeliveryAddress).performClick()
        val picker = pickPlace(add, LatLng(54.8976, 23.9147))
        // The picker answers with a JSON string extra, decoded here into PlacePickerData.
        val answer = shadowOf(picker).resultIntent.getStringExtra("pickup_address_info")
        val place = Gson().fromJson(answer, PlacePickerData::class.java)
        assertEquals(NO_ADDRESS, place.getAddress())
        assertEquals(LatLng(54.8976, 23.9147), place.getLatLng())
        // The form shows the returned address in its delivery field.
        assertEquals(place.getAddress(), add.findViewById<TextView>(R.id.tvSelectedDeliveryAddressValue).text)
    }

    @Test
    fun addedTaskIsSavedForTheChosenDeviceAndListed() {
        val device = cacheDevices().last()
        val tasks = openTool(R.string.tasks, TasksActivity::class.java)
        waitFor { count(list(tasks)) == 10 }
        tasks.findViewById<View>(R.id.fabAdd).performClick()
        val add = follow(AddTaskActivity::class.java)

        chooseDevice(add, device)
        // Waits for the priorities to load, so the priority dialog has items to click.
        waitFor { model(add).observeTaskPriorities().value != null }
        add.findViewById<View>(R.id.cvBtnTaskPriority).performClick()
        // The item at index 2 is expected to be saved as priority 3, as checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        // Each of the four time buttons is set by accepting the default date and time.
        listOf(R.id.cvBtnTaskPickFromTime, R.id.cvBtnTaskPickToTime, R.id.cvBtnTaskDeliverFromTime, R.id.cvBtnTaskDeliverToTime)
            .forEach { pickDateAndTime(add, it) }
        add.findViewById<View>(R.id.cvBtnTaskPickupAddress).performClick()
        pickPlace(add, LatLng(54.6872, 25.2797))
        add.findViewById<View>(R.id.cvBtnTaskDeliveryAddress).performClick()
        pickPlace(add, LatLng(54.8976, 23.9147))
        add.findViewById<EditText>(R.id.etTaskTitle).setText("Pallets to Kaunas")
        add.findViewById<EditText>(R.id.etTaskComment).setText("Ring at gate 2")
        add.findViewById<EditText>(R.id.etTaskInvoiceNumber).setText("INV-2001")
        add.findViewById<View>(R.id.fabSave).performClick()

        // The form finishes itself after a successful save; only then can returnResult hand its
        // answer back.
        waitFor { add.isFinishing }
        returnResult(add, tasks)
        waitFor { titles(tasks).firstOrNull() == "Pallets to Kaunas" }
        // The new task is appended to the stored array, so last() is the one just saved.
        val saved = stored("tasks").last().asJsonObject
        assertEquals(device.id, saved["device_id"].asInt)
        assertEquals(3, saved["priority"].asInt)
        assertEquals("INV-2001", saved["invoice_number"].asString)
        assertEquals(NO_ADDRESS, saved["pickup_address"].asString)
        // Coordinates are saved as strings, so they are compared as text.
        assertEquals("54.6872", saved["pickup_address_lat"].asString)
        assertEquals("23.9147", saved["delivery_address_lng"].asString)
        // The saved pickup start time must equal the text the form displayed.
        assertEquals(add.findViewById<TextView>(R.id.tvPickFromTimeValue).text, saved["pickup_time_from"].asString)
    }

    private fun openAddTask(): AddTaskActivity {
        val tasks = openTool(R.string.tasks, TasksActivity::class.java)
        tasks.findViewById<View>(R.id.fabAdd).performClick()
        return follow(AddTaskActivity::class.java)
    }

    private fun model(add: AddTaskActivity) = ViewModelProviders.of(add)[TasksSharedViewModel::class.java]

    /** The user's devices, cached in the app's database as the main map caches them after getDevices. */
    private fun cacheDevices(): List<Device> {
        // Flattens the items of every group into a single device list.
        val devices = stored("groups").flatMap { it.asJsonObject["items"].asJsonArray }.map { Gson().fromJson(it, Device::class.java) }
        // The write runs on another thread, and join() waits for it, so the devices are stored
        // before this returns.
        thread { AppDatabase.getDatabase(app).devicesDao().saveAllIndividualDevices(devices) }.join()
        return devices
    }

    private fun chooseDevice(add: AddTaskActivity, device: Device) {
        // The dialog item is chosen by its index in the view model's list, so that list must hold
        // the device first.
        waitFor { model(add).observeDevicesList().value?.any { it.id == device.id } == true }
        add.findViewById<View>(R.id.cvBtnDevices).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(model(add).observeDevicesList().value!!.indexOfFirst { it.id == device.id })
        assertEquals(device.name, add.findViewById<TextView>(R.id.tvSelectedDeviceValue).text)
    }

    private fun pickDateAndTime(add: AddTaskActivity, button: Int) {
        add.findViewById<View>(button).performClick()
        (latestDialog() as DatePickerDialog).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        idle()
        (latestDialog() as TimePickerDialog).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** In the place picker the add form opened: taps [point] and saves. Robolectric's geocoder has no address
     *  data, so the address looked up is the app's own "no address" text. */
    private fun pickPlace(add: AddTaskActivity, point: LatLng): PlacePickerActivity {
        val picker = follow(PlacePickerActivity::class.java)
        map(picker).performMapClick(point)
        // Checked before saving, so the address lookup has finished when the picker returns.
        assertEquals(NO_ADDRESS, picker.findViewById<TextView>(R.id.tvAddress).text)
        picker.findViewById<View>(R.id.fabSave).performClick()
        returnResult(picker, add)
        // The finished picker is returned so that callers can read its result intent.
        return picker
    }
}
