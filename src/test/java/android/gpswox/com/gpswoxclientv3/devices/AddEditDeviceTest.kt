/*
 * Drives the device form end to end. Each test reaches AddEditObjectActivity through the map
 * screen's own buttons, types into its fields or tabs, and saves with the floating button. It then
 * reads the device back from the server's stored JSON through deviceData. openAdd and openEdit run
 * openMap first, so the inherited screen exists before any page or sheet is looked up. The icon
 * chooser's result is handed back to the form by hand with receiveResult.
 */
package android.gpswox.com.gpswoxclientv3.devices

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.IconSelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.NavigationFragment
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 6: adding and editing a device in AddEditObjectActivity, its tabs and the icon chooser, opened as the
 *  program opens them from the start drawer (the map screen has cached the edit data by then). */
class AddEditDeviceTest : DevicesAppTest() {

    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.rcDevicesSelect)

    /** The add form from the devices page's add button. */
    private fun openAdd(): AddEditObjectActivity {
        openMap()
        devicesPage().findViewById<View>(R.id.fabAddNewDevice).performClick()
        return follow(AddEditObjectActivity::class.java)
    }

    /** The edit form from the device's "more" sheet. */
    private fun openEdit(name: String): AddEditObjectActivity {
        openMap()
        rows(devicesPage()).row(name).findViewById<View>(R.id.ivDeviceMore).performClick()
        // The more sheet is the fragment tagged "test"; its view exists only after the looper
        // runs, so the test waits before clicking Edit.
        until { moreSheet().view != null }
        moreSheet().requireView().findViewById<View>(R.id.tvEdit).performClick()
        // The edit activity is not started during the click itself, so the clock is run until the
        // start is queued.
        until { shadowOf(app).peekNextStartedActivity() != null }
        return follow(AddEditObjectActivity::class.java)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.save() {
        findViewById<FloatingActionButton>(R.id.fabSaveDevice).performClick()
        // A finished form marks a completed save; a rejected save leaves the form open, as the
        // taken-IMEI test shows.
        until { isFinishing }
    }

    private fun Activity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
        // An always-true condition is used only to let the main looper run, so the chosen tab's
        // fragment gets attached.
        until { true }
    }

    /**
     * Reads the server's copy, not the form, so the asserts check what the save actually sent.
     */
    private fun deviceData(name: String) = storedDevice(name)["device_data"].asJsonObject

    @Test
    fun saveButtonShowsOnlyWithNameAndImei() {
        val form = openAdd()
        val save = form.findViewById<FloatingActionButton>(R.id.fabSaveDevice)
        // Save is hidden on an empty form and shows only once both name and IMEI hold text;
        // clearing the name hides it again. isOrWillBeShown also counts a show animation that is
        // still running.
        assertFalse(save.isOrWillBeShown)
        form.type(R.id.etObjectName, "Van 7")
        assertFalse(save.isOrWillBeShown)
        form.type(R.id.etObjectImei, "356000000000077")
        assertTrue(save.isOrWillBeShown)
        form.type(R.id.etObjectName, "")
        assertFalse(save.isOrWillBeShown)
    }

    @Test
    fun addDeviceFromTheMenuCreatesItAndTheNextFetchListsIt() {
        openMap()
        val menu = openPage(0, NavigationFragment::class.java).findViewById<RecyclerView>(R.id.rcMenuButtons)
        // Tab 0 of the drawer holds the menu; its add-device row is found by the same string
        // resource the app shows.
        menu.row(screen.getString(R.string.addNewDevice)).performClick()
        val form = follow(AddEditObjectActivity::class.java)
        form.type(R.id.etObjectName, "Van 7")
        form.type(R.id.etObjectImei, "356000000000077")
        form.save()
        assertEquals("356000000000077", deviceData("Van 7")["imei"].asString)
        // The new device is looked for on the devices page only after a fresh fetch through the
        // shared view model.
        shared.fetchDevices()
        rows(devicesPage()).row("Van 7")
    }

    @Test
    fun addDeviceWithTakenImeiShowsTheServerError() {
        val form = openAdd()
        form.type(R.id.etObjectName, "Van 7")
        // This IMEI already belongs to the stored device Car, so the server refuses it; its
        // message comes as a toast and the form does not finish.
        form.type(R.id.etObjectImei, "356000000000001")
        form.findViewById<FloatingActionButton>(R.id.fabSaveDevice).performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The imei has already been taken.", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
    }

    @Test
    fun editDeviceComesFilledAndSendsEditDevice() {
        // Car is changed on the server before openEdit calls openMap, so the loaded data carries
        // both fuel limits and lacks tail_length and sim_number. The form must open without those
        // two fields and still send the limits back unchanged.
        storedDevice("Car")["device_data"].asJsonObject.apply {
            addProperty("min_fuel_fillings", 7)
            addProperty("min_fuel_thefts", 3)
            remove("tail_length")
            remove("sim_number")
        }
        val form = openEdit("Car")
        assertEquals("Car", form.findViewById<EditText>(R.id.etObjectName).text.toString())
        assertEquals("356000000000001", form.findViewById<EditText>(R.id.etObjectImei).text.toString())
        // Car has no expiration date, so this field stays empty.
        assertEquals("", form.findViewById<EditText>(R.id.etObjectExpirationDate).text.toString())
        assertTrue(form.findViewById<FloatingActionButton>(R.id.fabSaveDevice).isOrWillBeShown)
        form.type(R.id.etObjectName, "Car 2")
        form.save()
        val data = deviceData("Car 2")
        assertEquals(7, data["min_fuel_fillings"].asInt)
        assertEquals(3, data["min_fuel_thefts"].asInt)
        // Id 1 survives the rename, so the save edited Car rather than adding a second device.
        assertEquals(1, storedDevice("Car 2")["id"].asInt)
    }

    @Test
    fun expirationCheckBoxShowsTheDateThatThePickerFills() {
        val form = openAdd()
        assertEquals(View.GONE, form.findViewById<View>(R.id.llDateExpiration).visibility)
        form.findViewById<View>(R.id.cbHasExpiration).performClick()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.llDateExpiration).visibility)
        form.findViewById<View>(R.id.ivDatePicker).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so month 4 and day 9 make the field show month 5 and day
        // 9, unpadded, in year-month-day order. The same text is saved as expiration_date.
        picker.updateDate(2030, 4, 9)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { form.findViewById<EditText>(R.id.etObjectExpirationDate).text.toString() == "2030-5-9" }
        form.type(R.id.etObjectName, "Van 7")
        form.type(R.id.etObjectImei, "356000000000077")
        form.save()
        assertEquals("2030-5-9", deviceData("Van 7")["expiration_date"].asString)
    }

    @Test
    fun iconChosenInIconSelectGoesIntoTheDevice() {
        val form = openAdd()
        form.findViewById<View>(R.id.btnMarkerImage).performClick()
        // The request intent is kept so that the chooser's result can be handed back to this form
        // further down.
        val request = shadowOf(form).peekNextStartedActivityForResult().intent
        val chooser = follow(IconSelectActivity::class.java)
        until { chooser.findViewById<ViewPager>(R.id.vpIconsSelect).adapter?.count == 3 }
        val pager = chooser.findViewById<ViewPager>(R.id.vpIconsSelect)
        val bar = chooser.findViewById<BottomNavigationView>(R.id.bnvIcons)
        // Picking the icon item moves the pager to page 2, and moving the pager to page 1 selects
        // the rotating item, so bar and pager follow each other both ways.
        bar.selectedItemId = R.id.icon
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        assertEquals(R.id.rotating, bar.selectedItemId)
        bar.selectedItemId = R.id.icon
        until { chooser.findViewById<RecyclerView>(R.id.rcIcons)?.findViewHolderForAdapterPosition(1) != null }
        val icons = chooser.findViewById<RecyclerView>(R.id.rcIcons)
        // The catalogue has five plain icons. Position 1, the second, has id 2, which the saved
        // device carries below with icon_type "icon".
        assertEquals(5, icons.adapter!!.itemCount)
        icons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(chooser.isFinishing)
        // Robolectric does not deliver activity results on its own; receiveResult passes the
        // chooser's result code and intent to the form.
        shadowOf(form).receiveResult(request, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        form.type(R.id.etObjectName, "Van 7")
        form.type(R.id.etObjectImei, "356000000000077")
        form.save()
        assertEquals(2, deviceData("Van 7")["icon_id"].asInt)
        assertEquals("icon", deviceData("Van 7")["icon_type"].asString)
    }

    @Test
    fun tailColourLengthAndAccuracyLimitsAreSaved() {
        val form = openAdd()
        form.type(R.id.etObjectName, "Van 7")
        form.type(R.id.etObjectImei, "356000000000077")
        form.tab(R.id.deviceTailInfoFragment)
        until { form.findViewById<View>(R.id.btnTailColor) != null }
        form.findViewById<View>(R.id.btnTailColor).performClick()
        val picker = ShadowDialog.getLatestDialog()
        val views = mutableListOf<View>()
        // Walks the colour dialog's view tree depth-first, so its seek bars and buttons are found
        // without its layout ids.
        fun collect(v: View) { views.add(v); if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
        collect(picker.window!!.decorView)
        // The first three seek bars get 0x12, 0x34 and 0x56, and the first button confirms. The
        // saved colour holds those three bytes in the same order after an ff prefix.
        views.filterIsInstance<SeekBar>().zip(listOf(0x12, 0x34, 0x56)).forEach { (bar, value) -> bar.progress = value }
        views.filterIsInstance<Button>().first().performClick()
        form.type(R.id.etTailLength, "12")
        form.tab(R.id.deviceAccuracyInfoFragment)
        until { form.findViewById<View>(R.id.etMinMovingSpeed) != null }
        form.type(R.id.etMinMovingSpeed, "6")
        // The field etMinFuelDiff is saved as min_fuel_fillings, as the asserts below show.
        form.type(R.id.etMinFuelDiff, "8")
        form.type(R.id.etMinFuelThefts, "9")
        form.save()
        val data = deviceData("Van 7")
        assertEquals("#ff123456", data["tail_color"].asString)
        assertEquals(12, data["tail_length"].asInt)
        assertEquals(6, data["min_moving_speed"].asInt)
        assertEquals(8, data["min_fuel_fillings"].asInt)
        assertEquals(9, data["min_fuel_thefts"].asInt)
    }

    /** Adds icons of that kind ("icon" or "rotating") to the server's catalogue, more than a screen holds; picks
     *  the second icon of that page of the chooser, opens the chooser again and scrolls that page to its end. The
     *  rows that the grid reuses keep only the picked icon highlighted. */
    private fun pickedIconStaysTheOnlyHighlighted(kind: String, page: Int, grid: Int) {
        // The catalogue is changed under the server's lock, the same lock that stored uses, before
        // openAdd loads it.
        synchronized(server) {
            val icons = server.data().getAsJsonObject("device_edit_data").getAsJsonObject("device_icons_grouped").getAsJsonArray(kind)
            // The sixty copies get ids 1001 to 1060, so none of them clashes with the original
            // icons.
            for (i in 1..60) icons.add(icons[0].asJsonObject.deepCopy().apply { addProperty("id", 1000 + i) })
        }
        val form = openAdd()
        // Pass 1 picks the icon at position 1 and returns it to the form. Pass 2 reopens the
        // chooser and checks the highlight while scrolling.
        for (time in 1..2) {
            form.findViewById<View>(R.id.btnMarkerImage).performClick()
            val request = shadowOf(form).peekNextStartedActivityForResult().intent
            val chooser = follow(IconSelectActivity::class.java)
            until { chooser.findViewById<ViewPager>(R.id.vpIconsSelect).adapter?.count == 3 }
            chooser.findViewById<BottomNavigationView>(R.id.bnvIcons).selectedItemId = page
            until { chooser.findViewById<RecyclerView>(grid)?.findViewHolderForAdapterPosition(1) != null }
            val icons = chooser.findViewById<RecyclerView>(grid)
            if (time == 1) {
                icons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
                shadowOf(form).receiveResult(request, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
                continue
            }
            val primary = app.getColor(R.color.primary)
            // Scrolls 100 px at a time until the grid can go no further. After each step it checks
            // every laid-out row: its card has the primary colour exactly when its adapter
            // position is 1. A reused row must therefore lose any highlight it carried.
            while (icons.canScrollVertically(1)) {
                icons.scrollBy(0, 100)
                until { true }
                for (i in 0 until icons.childCount) {
                    val holder = icons.getChildViewHolder(icons.getChildAt(i))
                    assertEquals(holder.adapterPosition == 1, (holder.itemView as CardView).cardBackgroundColor.defaultColor == primary)
                }
            }
        }
    }

    @Test
    fun pickedIconStaysTheOnlyHighlightedIconAsTheGridScrolls() = pickedIconStaysTheOnlyHighlighted("icon", R.id.icon, R.id.rcIcons)

    @Test
    fun pickedRotatingIconStaysTheOnlyHighlightedAsTheGridScrolls() =
        pickedIconStaysTheOnlyHighlighted("rotating", R.id.rotating, R.id.rcRotatingIcons)

    @Test
    fun accuracyValuePastTheNumberRangeShowsAMessage() {
        val form = openAdd()
        form.tab(R.id.deviceAccuracyInfoFragment)
        until { form.findViewById<View>(R.id.etMinMovingSpeed) != null }
        // Eleven nines exceed the largest 32-bit Int, 2147483647. The toast appears as soon as the
        // text is set, with no save pressed.
        form.type(R.id.etMinMovingSpeed, "99999999999")
        assertEquals("Invalid value", ShadowToast.getTextOfLatestToast())
    }
}
