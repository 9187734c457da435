/*
 * Exercises the groups page and the create and edit group dialog, which is found in the fragment
 * manager by its tag. Tests open the dialog from the add button or from a group's more button,
 * tick device check boxes found by name, and save. Results are read from the shared view model,
 * toasts, texts inside the dialog and the server's stored groups. Without addFleet the server
 * holds three groups and six devices, and several counts below assume this.
 */
package android.gpswox.com.gpswoxclientv3.devices

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views.SaveEditDevicesGroupsFragmentDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** Issue 5, jobs 5-7: the groups page of the start drawer, creating and editing a group in its dialog. */
class GroupsTest : DevicesAppTest() {

    private val groups get() = groupsPage().findViewById<RecyclerView>(R.id.rcGroupSelect)

    /**
     * Null when no dialog is shown; tests use this to tell that the dialog closed after a save.
     */
    private fun dialog() = screen.supportFragmentManager.findFragmentByTag("save_edit_devices_groups") as SaveEditDevicesGroupsFragmentDialog?

    /** The group dialog, from the add button or from a group row's more button. */
    private fun openDialog(group: String? = null): View {
        if (group == null) groupsPage().findViewById<View>(R.id.fabAddNewGroup).performClick()
        else groups.row(group).findViewById<View>(R.id.ivGroupItemMore).performClick()
        until { dialog()?.view != null }
        return dialog()!!.requireView()
    }

    private val View.devices get() = findViewById<RecyclerView>(R.id.rcGDevicesInGroup)

    private fun View.box(name: String) = devices.row(name).findViewById<CheckBox>(R.id.cbDeviceInGroup)

    private fun View.save(title: String) {
        findViewById<EditText>(R.id.tiEtGroupName).setText(title)
        findViewById<View>(R.id.fabSave).performClick()
    }

    @Test
    fun groupsPageListsSearchesAndOpensAGroup() {
        openMap()
        until { groups.count() == 3 }
        val search = groupsPage().findViewById<EditText>(R.id.etSearchGroup)
        search.setText("tR")
        // The filter ignores case: "tR" matches only Trucks among the three groups.
        until { groups.count() == 1 }
        search.setText("")
        until { groups.count() == 3 }
        groups.row("Trucks").performClick()
        // Opening a group moves the drawer's pager to item 2, the devices page, which then lists
        // the three devices of Trucks.
        until { screen.findViewById<ViewPager>(R.id.vpNavigation).currentItem == 2 }
        assertEquals("Trucks", shared.getSelectedGroup().value!!.title)
        until { devicesPage().findViewById<RecyclerView>(R.id.rcDevicesSelect).count() == 3 }
    }

    @Test
    fun groupsSearchStaysThroughTheDevicesRefresh() {
        openMap()
        groupsPage().findViewById<EditText>(R.id.etSearchGroup).setText("tR")
        until { groups.count() == 1 }
        val before = shared.getDevicesCallResult().value
        // The devices updater delivers a new result object on its own. The identity check waits up
        // to 30 seconds for it, and then the filter must still hold.
        until(30) { shared.getDevicesCallResult().value !== before }
        assertEquals(1, groups.count())
    }

    @Test
    fun renamedGroupRowShowsAndHandsOutTheNewTitle() {
        openMap()
        val dialog = openDialog("Trucks")
        // The rename is saved only once the dialog has listed the group's devices.
        until { dialog.devices.count() > 0 }
        dialog.save("Lorries")
        until { dialog() == null }
        groups.row("Lorries").performClick()
        assertEquals("Lorries", shared.getSelectedGroup().value!!.title)
    }

    @Test
    fun createGroupPagesSearchesAndSavesExactlyTheCheckedDevices() {
        addFleet(150)
        openMap()
        val dialog = openDialog()
        // The dialog shows 100 devices first. The 150 Fleet units plus the 6 other devices make
        // 156 once the end is reached.
        until { dialog.devices.count() == 100 }
        dialog.findViewById<NestedScrollView>(R.id.nsvDevicesInGroup).scrollToEnd()
        until { dialog.devices.count() == 156 }
        // Unit 120 is ticked before the search and Car after it is cleared. The saved group must
        // hold exactly these three and Scooter, so ticks survive filtering.
        dialog.box("Unit 120").performClick()
        dialog.findViewById<EditText>(R.id.etSearchGroupDevices).setText("scoot")
        until { dialog.devices.count() == 1 }
        dialog.box("Scooter").performClick()
        dialog.findViewById<EditText>(R.id.etSearchGroupDevices).setText("")
        until { dialog.devices.count() == 156 }
        dialog.box("Car").performClick()
        dialog.save("Vans")
        until { dialog() == null }
        assertEquals("Task completed successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("Car", "Unit 120", "Scooter"), storedGroup("Vans").names())
        groups.row("Vans")
    }

    @Test
    fun groupDialogChecksSelectionTitleAndSize() {
        addFleet(150)
        openMap()
        val dialog = openDialog()
        // Each rule is tried in turn on the same dialog: no device ticked, then a one-letter
        // title, then too many devices. Each message appears inside the dialog.
        dialog.save("Vans")
        until { "No device is selected!" in dialog.texts() }
        dialog.box("Car").performClick()
        dialog.save("V")
        until { "Title must be more that 2 symbols!" in dialog.texts() }
        dialog.findViewById<NestedScrollView>(R.id.nsvDevicesInGroup).scrollToEnd()
        // After scrolling, all 156 rows load. The next statement ticks each unticked row and
        // leaves Car as it is, and the save of all 156 is refused.
        until { dialog.devices.count() == 156 }
        (0 until dialog.devices.childCount).map { dialog.devices.getChildAt(it).findViewById<CheckBox>(R.id.cbDeviceInGroup) }
            .filter { !it.isChecked }.forEach { it.performClick() }
        dialog.save("Vans")
        until { "Group can have less that 150 devices" in dialog.texts() }
        // Three groups plus Fleet: none of the refused saves created a group on the server.
        assertEquals(4, stored { it.size() })
    }

    @Test
    fun editGroupComesCheckedAndUpdatesTitleAndMembersOfAllPages() {
        addFleet(150)
        openMap()
        val dialog = openDialog("Fleet")
        until { dialog.devices.count() == 100 }
        assertEquals("Fleet", dialog.findViewById<EditText>(R.id.tiEtGroupName).text.toString())
        assertTrue(dialog.box("Unit 1").isChecked)
        assertFalse(dialog.box("Car").isChecked)
        dialog.box("Unit 1").performClick()
        dialog.box("Unit 2").performClick()
        dialog.box("Car").performClick()
        dialog.save("Fleet B")
        until { dialog() == null }
        val names = storedGroup("Fleet B").names()
        // Fleet's 150 units, minus Unit 1 and Unit 2, plus Car give 149 members. The unticked Unit
        // 1 falls back to Ungrouped. Unit 150 lies past the first 100 rows the dialog loaded, so
        // members on unloaded pages must be kept.
        assertEquals(149, names.size)
        assertTrue("Car" in names && "Unit 150" in names && "Unit 1" !in names)
        assertTrue("Unit 1" in storedGroup("Ungrouped").names())
        groups.row("Fleet B")
    }

    @Test
    fun groupRenamedAfterTheSearchWasClearedShowsItsNewTitle() {
        openMap()
        // The updater is stopped so no refresh can redraw the list; the new title must reach the
        // rows through the rename alone.
        shared.cancelDevicesUpdater()
        val search = groupsPage().findViewById<EditText>(R.id.etSearchGroup)
        search.setText("tR")
        until { groups.count() == 1 }
        search.setText("")
        until { groups.count() == 3 }
        val dialog = openDialog("Trucks")
        until { dialog.devices.count() > 0 }
        dialog.save("Lorries")
        until { dialog() == null }
        until { (0 until groups.childCount).any { "Lorries" in groups.getChildAt(it).texts() } }
    }

    @Test
    fun groupDialogTurnedKeepsItsDevicesOnce() {
        signIn()
        // The map activity is built directly, without the splash, so that the controller can
        // recreate it.
        val controller = Robolectric.buildActivity(MainMapActivity::class.java).setup()
        screen = controller.get()
        until { shared.getDevicesCallResult().value != null }
        val dialog = openDialog("Trucks")
        until { dialog.devices.count() == 6 }
        // Recreating restores the dialog through the fragment manager. Its list must still hold 6
        // devices, not a second copy of them.
        controller.recreate()
        screen = controller.get()
        until { dialog()?.view != null }
        assertEquals(6, dialog()!!.requireView().devices.count())
    }
}
