/*
 * Runs the map screen's overlays from a signed-in start. A device is picked either by a marker tap
 * or through the shared view model. Its events then open in the bottom sheet from the bottom
 * navigation, the two drawers slide open and shut, and back is pressed one step at a time. The
 * drawer, sheet and navigation properties are getters, so each read finds the view again in
 * whichever screen object is current. This matters because some tests rebuild or recreate the
 * activity. Each action is followed by a wait that advances the main looper, so animations and
 * posted work settle before any assertion.
 */
package android.gpswox.com.gpswoxclientv3.map

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceEvents.DeviceEventsFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.ToolsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.ui.NotificationsFragment
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.firebase.iid.FirebaseInstanceId
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What opens over the map: the device-events sheet, the two drawers, and the back key closing them (issue 4). */
class MapPanelsTest : MapAppTest() {

    /**
     * Getters rather than stored values, because the screen field is reassigned in some tests and
     * a stored view would belong to the old activity.
     */
    private val drawer get() = screen.findViewById<DrawerLayout>(R.id.drawer)
    /**
     * The behavior attached to the fragment container; its state tells whether the events sheet is
     * expanded or collapsed.
     */
    private val sheet get() = BottomSheetBehavior.from(screen.findViewById<FrameLayout>(R.id.flContainer))
    private val bottomNavigation get() = screen.findViewById<BottomNavigationView>(R.id.bottom_navigation)

    /** Waits while the drawer slides: its drawn frames (which Robolectric does not draw) move it on. */
    private fun untilDrawer(gravity: Int, open: Boolean) = until { drawer.computeScroll(); drawer.isDrawerOpen(gravity) == open }

    /** The car selected on the map and its events sheet opened from the bottom navigation. */
    private fun openCarEvents(): DeviceEventsFragment {
        openMap()
        // At the starting zoom the devices are grouped into one cluster, so zooming in first gives
        // the car its own marker to click.
        zoomOnDevices()
        map.performMarkerClick("Car")
        // The bottom navigation only becomes visible once a device is selected; choosing an item
        // before that would not open the sheet.
        until { bottomNavigation.visibility == View.VISIBLE }
        bottomNavigation.selectedItemId = R.id.deviceEventsFragment
        // Waits for both the sheet to finish expanding and the events fragment to sit in the
        // container, because the cast below needs the fragment.
        until { sheet.state == BottomSheetBehavior.STATE_EXPANDED && screen.supportFragmentManager.findFragmentById(R.id.flContainer) is DeviceEventsFragment }
        return screen.supportFragmentManager.findFragmentById(R.id.flContainer) as DeviceEventsFragment
    }

    @Test
    fun deviceEventsSheetPagesAndLeadsToTheTools() {
        val events = openCarEvents().requireView()
        val list = events.findViewById<RecyclerView>(R.id.rcDeviceEvents)
        // The first page holds 10 events, checked before scrolling so that the later count of 12
        // proves a second page was appended rather than replaced.
        until { list.adapter!!.itemCount == 10 }
        assertEquals("Car ${screen.getString(R.string.events)}", events.findViewById<TextView>(R.id.tvDeviceNameEvents).text.toString())
        // scrolled to the end of the first page, the next one comes
        val scroll = events.findViewById<NestedScrollView>(R.id.nsvDeviceEventsContainer)
        // The content must be taller than the viewport, otherwise the offset computed below would
        // be zero or negative and nothing would scroll.
        until { scroll.getChildAt(0).bottom > scroll.height }
        // Scrolls to the last reachable position: for example, a content bottom of 1500 and a
        // height of 800 give an offset of 700.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // what the next frame tells the scroll listeners
        android.view.ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
        until { list.adapter!!.itemCount == 12 }

        // The more-events button both starts the tools activity and finishes the map screen; the
        // started intent is read from the application's recorded launches.
        events.findViewById<View>(R.id.fabMoreEvents).performClick()
        assertEquals(ToolsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
    }

    /** The scroll listeners of the screen's window. */
    private fun scrollListeners(): Int = ViewTreeObserver::class.java.getDeclaredField("mOnScrollChangedListeners").apply { isAccessible = true }
        .get(screen.window.decorView.viewTreeObserver)?.let { it.javaClass.getDeclaredMethod("size").apply { isAccessible = true }.invoke(it) as Int } ?: 0

    /**
     * Selects through the shared view model instead of a marker tap, so it works at any zoom even
     * while devices are clustered; the first device with that name is used, and a list that has
     * not loaded fails the test.
     */
    private fun selectDevice(name: String) {
        shared.setSelectedDevice(shared.observeDevicesListForMarkers().value!!.first { it.name == name })
        until { true }
    }

    @Test
    fun eventsSheetLeavesNoScrollListenersOnTheScreenAcrossSelections() {
        openMap()
        // The baseline is taken once the map is up, so only listeners added by the events sheet
        // and its rebinding across selections can change the count.
        val before = scrollListeners()
        selectDevice("Car")
        bottomNavigation.selectedItemId = R.id.deviceEventsFragment
        until { screen.supportFragmentManager.findFragmentById(R.id.flContainer) is DeviceEventsFragment }
        // Switching devices twice while the events page shows rebinds it each time, and each pass
        // must remove what it added.
        selectDevice("Truck")
        selectDevice("Car")
        // Leaving the events page must take the fragment's remaining listener with it, so the
        // total returns to the baseline.
        bottomNavigation.selectedItemId = R.id.deviceInfoFragment
        until { screen.supportFragmentManager.findFragmentById(R.id.flContainer) !is DeviceEventsFragment }
        assertEquals(before, scrollListeners())
    }

    @Test
    fun eventsSheetOfADeviceWithoutEventsShowsNoneOfThePreviousDevice() {
        val events = openCarEvents().requireView()
        val list = events.findViewById<RecyclerView>(R.id.rcDeviceEvents)
        until { list.adapter!!.itemCount == 10 }
        // Courier has no events; the list must be emptied rather than keep the car's 10 rows under
        // the new name.
        selectDevice("Courier")
        until { events.findViewById<View>(R.id.tvNoEvents).visibility == View.VISIBLE }
        assertEquals("Courier ${screen.getString(R.string.events)}", events.findViewById<TextView>(R.id.tvDeviceNameEvents).text.toString())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun notificationsDrawerHoldsOneListAfterTheScreenIsRecreated() {
        signIn()
        // Builds the map screen directly instead of going through the launcher, so the controller
        // can recreate this same activity.
        val controller = Robolectric.buildActivity(MainMapActivity::class.java).setup()
        screen = controller.get()
        until { map.polygons.isNotEmpty() }
        // After recreation the fragment manager holds both the restored fragments and any the new
        // activity adds, so a count of exactly one shows nothing was added twice.
        controller.recreate()
        screen = controller.get()
        until { true }
        assertEquals(1, screen.supportFragmentManager.fragments.count { it is NotificationsFragment })
    }

    @Test
    fun drawersHoldTheNavigationPagesAndTheNotifications() {
        openMap()
        tap(R.id.fabNavigationDrawer)
        // START is the navigation drawer; untilDrawer calls computeScroll on each pass so the
        // slide keeps advancing.
        untilDrawer(Gravity.START, true)
        val pager = screen.findViewById<ViewPager>(R.id.vpNavigation)
        // The page titles come from the pager adapter: three pages, matching the three tabs of the
        // tab layout.
        assertEquals(listOf("Menu", "Groups", "Objects"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        assertEquals(3, screen.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        tap(R.id.fabNavigationDrawer)
        untilDrawer(Gravity.START, false)

        tap(R.id.fabNotificationsDrawer)
        // END is the notifications drawer, whose fragment lives in its own container.
        untilDrawer(Gravity.END, true)
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.flNotificationsContainer) is NotificationsFragment)
        tap(R.id.fabExitNotifications)
        untilDrawer(Gravity.END, false)
    }

    @Test
    fun backClosesDrawerThenSheetThenSelectionThenTheScreen() {
        openCarEvents()
        tap(R.id.fabNavigationDrawer)
        untilDrawer(Gravity.START, true)

        // The first back closes only the open drawer; the sheet beneath stays expanded.
        screen.onBackPressed()
        untilDrawer(Gravity.START, false)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)

        // The second back collapses the sheet but keeps the device selected, so the navigation is
        // still visible.
        screen.onBackPressed()
        until { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertEquals(View.VISIBLE, bottomNavigation.visibility)

        // The third back clears the selection and hides the navigation as INVISIBLE, not GONE,
        // while the activity keeps running.
        screen.onBackPressed()
        until { true }
        assertEquals(View.INVISIBLE, bottomNavigation.visibility)
        assertNull(shared.observeSelectedDevice().value)
        assertFalse(screen.isFinishing)

        // Only with nothing open or selected does back reach the activity and finish it.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pushTokenIsSentAtStartOnlyWhenItChanged() {
        // The first start must upload this token to the server and remember it under the
        // preference key checked below.
        FirebaseInstanceId.getInstance().token = "token-1"
        openMap()
        until { stored { it.getAsJsonArray("users")[0].asJsonObject["fcm_token"]?.asString } == "token-1" }
        assertEquals("token-1", ShPref.getString("fcm_token_key", ""))

        // the next start with the same token leaves the server alone
        stored { it.getAsJsonArray("users")[0].asJsonObject.remove("fcm_token") }
        // The first screen's updater is stopped and the screen finished before a fresh screen is
        // built from the same preferences.
        shared.cancelDevicesUpdater()
        screen.finish()
        screen = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        until { map.polygons.isNotEmpty() && map.markers.isNotEmpty() }
        // The field was removed above, so its absence shows that the second start, with the
        // remembered token unchanged, made no upload.
        assertNull(stored { it.getAsJsonArray("users")[0].asJsonObject["fcm_token"] })
    }
}
