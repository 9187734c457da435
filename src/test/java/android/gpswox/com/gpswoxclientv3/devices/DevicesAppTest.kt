package android.gpswox.com.gpswoxclientv3.devices

import android.gpswox.com.gpswoxclientv3.AppTest
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.SplashActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.views.DeviceMoreFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.views.DevicesFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views.DevicesGroupsFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The devices area as the program reaches it: a remembered user starts the app, the map screen loads the
 *  devices, and the start drawer holds the groups and devices pages. */
abstract class DevicesAppTest : AppTest() {

    lateinit var screen: MainMapActivity

    val shared: MainFragmentsSharedViewModel get() = ViewModelProviders.of(screen).get(MainFragmentsSharedViewModel::class.java)

    /** Like waitFor, with the app's clock running (posts, animations). Nothing draws here, so the drawer's
     *  slide is moved on as a frame would move it. */
    fun until(seconds: Int = 10, condition: () -> Boolean) = waitFor(seconds) {
        // Each check first runs the main looper 100 ms forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Only after openMap has set screen; one step of the drawer's slide.
        if (::screen.isInitialized) screen.findViewById<DrawerLayout>(R.id.drawer).computeScroll()
        condition()
    }

    /** The app started with a remembered user, its devices and edit data loaded. */
    fun openMap(): MainMapActivity {
        signIn()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        screen = follow(MainMapActivity::class.java)
        // Tests that open the edit form need both the devices and the edit data stored first.
        until { shared.getDevicesCallResult().value != null }
        until { database { it.deviceEditDao().getAllEditData() } != null }
        return screen
    }

    @After
    fun stopUpdater() {
        // The updater keeps fetching devices; it is stopped so it cannot run past the test.
        if (::screen.isInitialized) shared.cancelDevicesUpdater()
    }

    /** The start drawer opened (its button on the map) on the tab of that page: 1 groups, 2 devices. */
    fun <T : Fragment> openPage(tab: Int, type: Class<T>): View {
        // The button is pressed only while the drawer is closed, so an open drawer is left as it
        // is.
        if (!drawerOpen()) screen.findViewById<View>(R.id.fabNavigationDrawer).performClick()
        until { drawerOpen() }
        screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        until { screen.supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
        return screen.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
    }

    fun devicesPage() = openPage(2, DevicesFragment::class.java)

    fun groupsPage() = openPage(1, DevicesGroupsFragment::class.java)

    fun drawerOpen() = screen.findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.START)

    fun moreSheet() = screen.supportFragmentManager.findFragmentByTag("test") as DeviceMoreFragment

    /** The row at that position of a list, laid out. */
    fun RecyclerView.row(position: Int): View {
        until { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The row showing that text (the list is scrolled through until it is laid out). */
    fun RecyclerView.row(text: String): View {
        var position = 0
        until {
            val shown = (0 until childCount).any { text in getChildAt(it).texts() }
            // One position further each check, wrapping with the modulo so the list is gone
            // through again; an empty list is not scrolled.
            if (!shown && count() > 0) scrollToPosition(position++ % count())
            shown
        }
        return (0 until childCount).map { getChildAt(it) }.first { text in it.texts() }
    }

    fun RecyclerView.count() = adapter!!.itemCount

    fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Scrolled to the end, as a finger would; the list's scroll listener hears it. */
    fun NestedScrollView.scrollToEnd() {
        until { getChildAt(0).bottom > height }
        scrollTo(0, getChildAt(0).bottom - height)
        // With nothing drawn, scrollTo does not reach the view tree's scroll listeners, so their
        // dispatch is called directly.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(viewTreeObserver)
        until { true }
    }

    fun <T> database(read: (AppDatabase) -> T): T =
        Executors.newSingleThreadExecutor().submit(Callable { read(AppDatabase.getDatabase(app)) }).get()

    /** The server's stored groups and devices, read or changed under its lock. */
    fun <T> stored(read: (JsonArray) -> T): T = synchronized(server) { read(server.data().getAsJsonArray("groups")) }

    fun storedGroup(title: String) = stored { groups -> groups.map { it.asJsonObject }.first { it["title"].asString == title } }

    fun storedDevice(name: String) = stored { groups ->
        groups.flatMap { it.asJsonObject.getAsJsonArray("items").map { d -> d.asJsonObject } }.first { it["name"].asString == name }
    }

    fun JsonObject.names() = getAsJsonArray("items").map { it.asJsonObject["name"].asString }.toSet()

    /** A group "Fleet" (id 9) of that many copies of the car, "Unit 1" ... "Unit n", on the server. */
    fun addFleet(count: Int) = stored { groups ->
        val car = groups[0].asJsonObject.getAsJsonArray("items")[0].asJsonObject
        val items = JsonArray()
        for (i in 1..count) items.add(car.deepCopy().apply {
            addProperty("id", 100 + i)
            addProperty("name", "Unit $i")
            // i = 7 gives "356100000000007", a distinct 15-digit IMEI for each copy.
            getAsJsonObject("device_data").addProperty("imei", "3561000000%05d".format(i))
            remove("tail")
        })
        // Id 9 is the group that a stored selectedGroupId of 9 opens.
        groups.add(JsonObject().apply { addProperty("id", 9); addProperty("title", "Fleet"); add("items", items) })
    }
}
