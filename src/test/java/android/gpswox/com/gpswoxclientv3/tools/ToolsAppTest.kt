package android.gpswox.com.gpswoxclientv3.tools

import android.app.AlertDialog
import android.gpswox.com.gpswoxclientv3.AppTest
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.NavigationFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.ToolsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.view.View
import androidx.lifecycle.ViewModelProviders
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Signs in and opens the tools screen as the program does; helpers for rows and selectors. */
abstract class ToolsAppTest : AppTest() {

    /**
     * Set only by openTools; stopUpdater checks it before use.
     */
    lateinit var map: MainMapActivity

    /** Signed in, the map screen, its menu's tools button: the tools screen. */
    fun openTools(): ToolsActivity {
        signIn()
        map = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        var menu: NavigationFragment? = null
        // The menu fragment is there only after setup has run, so it is polled until its view
        // exists; the lambda also keeps it in menu.
        waitFor { menu = map.supportFragmentManager.fragments.firstOrNull { it is NavigationFragment } as NavigationFragment?; menu?.view != null }
        // Row 2 of the menu is taken as the tools button.
        menu!!.requireView().findViewById<RecyclerView>(R.id.rcMenuButtons).row(2).performClick()
        return follow(ToolsActivity::class.java)
    }

    /** The row of the list at that position, laid out. */
    fun RecyclerView.row(position: Int): View {
        // Rows outside the laid-out window have no holder, so the list scrolls first and then
        // waits for one.
        scrollToPosition(position)
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the tools button with that text. */
    fun ToolsActivity.tapButton(text: String) {
        val list = findViewById<RecyclerView>(R.id.rvTools)
        // Throws NoSuchElementException when no button has that text; rows without a name view
        // never match.
        val position = (0 until list.adapter!!.itemCount).first {
            list.row(it).findViewById<TextView?>(R.id.tvButtonName)?.text == text
        }
        list.row(position).performClick()
    }

    /** Picks the item with that text in the selector on screen and returns the items it offered. */
    fun pick(text: String): List<String> {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The items are read before the click.
        val items = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        shadowOf(dialog).clickOnItem(items.indexOf(text))
        return items
    }

    /** Reads the server's data under its lock. */
    fun <T> stored(read: (JsonObject) -> T): T = synchronized(server) { read(server.data()) }

    /** The user's devices in the server's data. */
    fun devices(): List<JsonObject> =
        stored { data -> data.getAsJsonArray("groups").flatMap { it.asJsonObject.getAsJsonArray("items") }.map { it.asJsonObject } }

    @After
    fun stopUpdater() {
        // Only tests that called openTools made the map and its updater.
        if (::map.isInitialized) ViewModelProviders.of(map).get(MainFragmentsSharedViewModel::class.java).cancelDevicesUpdater()
    }
}
