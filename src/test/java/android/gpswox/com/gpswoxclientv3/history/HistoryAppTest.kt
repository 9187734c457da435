package android.gpswox.com.gpswoxclientv3.history

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.gpswox.com.gpswoxclientv3.AppTest
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.NavigationFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The way to the history screens as the program goes: the map screen's menu page, the select screen, the details. */
abstract class HistoryAppTest : AppTest() {

    /**
     * Set only by openMenu; reading it before openMenu has run throws, as it is lateinit.
     */
    lateinit var map: MainMapActivity

    /** Like waitFor, but the app's clock runs too (delayed posts, frames, animations). */
    fun until(condition: () -> Boolean) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    /** Signed in, the map screen started and its devices cached; the drawer's menu page. */
    fun openMenu(): NavigationFragment {
        // The map screen is built only after signIn, so it starts as a signed-in user.
        signIn()
        map = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        // Both are needed: rows that list devices need the device cache, and taps need the menu
        // fragment's view.
        until { cachedDeviceCount() > 0 && menu()?.view != null }
        return menu()!!
    }

    /**
     * Null until the map screen has added its menu fragment.
     */
    private fun menu() = map.supportFragmentManager.fragments.firstOrNull { it is NavigationFragment } as NavigationFragment?

    private fun cachedDeviceCount() = Executors.newSingleThreadExecutor()
        .submit(Callable { AppDatabase.getDatabase(app).devicesDao().getAllIndividualDevices().size }).get()

    /** Taps the row at position of the list with the id inside root. */
    fun tapRow(root: View, listId: Int, position: Int) {
        val list = root.findViewById<RecyclerView>(listId)
        // A row has a view holder only once the list has laid it out, so tapping too early would
        // hit null.
        until { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        until { true }
    }

    fun openSelect(): HistorySelectActivity {
        // Row 1 of the menu is History, as the menu's title order in NavigationMenuTest shows.
        tapRow(openMenu().requireView(), R.id.rcMenuButtons, 1)
        return follow(HistorySelectActivity::class.java)
    }

    /** The device as the server lists it in its groups. */
    fun device(id: Int): JsonObject = server.data().getAsJsonArray("groups").flatMap { it.asJsonObject.getAsJsonArray("items") }
        .map { it.asJsonObject }.first { it["id"].asInt == id }

    /** Picks the device in the search dialog, after typing a part of its name. */
    fun pickDevice(select: HistorySelectActivity, name: String) {
        until { select.findViewById<View>(R.id.cvBtnSelectDevice).hasOnClickListeners() }
        select.findViewById<View>(R.id.cvBtnSelectDevice).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The first three characters filter the list, or the whole name if it is shorter. The
        // exact name is then matched below.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(name.take(3))
        val list = views(dialog.window!!.decorView).filterIsInstance<ListView>().first()
        until { list.count > 0 }
        // This throws if the filtered list does not hold the exact name.
        val position = (0 until list.count).first { list.adapter.getItem(it) == name }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        // The dialog closes once the pick is taken.
        until { !dialog.isShowing }
    }

    /** Picks a date and time for the card (tvSelectedDateFromValue's or To's) as the two picker dialogs hand them over. */
    fun pickDateTime(select: HistorySelectActivity, cardId: Int, date: Calendar, hour: Int, minute: Int): DatePickerDialog {
        select.findViewById<View>(cardId).performClick()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The shadow's listener is called directly, so the picker's min and max dates do not limit
        // the value. Calendar.MONTH is 0-based, as onDateSet expects.
        shadowOf(datePicker).onDateSetListenerCallback
            .onDateSet(datePicker.datePicker, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        // Setting the date opens the time picker, so it is now the latest dialog.
        val timePicker = ShadowDialog.getLatestDialog() as TimePickerDialog
        timePicker.updateTime(hour, minute)
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { true }
        // The date picker is returned so callers can check its min and max dates.
        return datePicker
    }

    /** Device 1 from yesterday 00:00 to today 23:59 (the whole seeded track), searched: the details screen with its answers in. */
    fun openDetails(): HistoryDetailsActivity {
        val select = openSelect()
        pickDevice(select, device(1)["name"].asString)
        // Only From is set. To keeps its default of today 23:59, as HistorySelectTest shows.
        pickDateTime(select, R.id.cvBtnSelectDateFrom, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }, 0, 0)
        select.findViewById<View>(R.id.fabSearch).performClick()
        val details = follow(HistoryDetailsActivity::class.java)
        // Both the timeline and the first page of messages must be in before tests read them.
        until { viewModel(details).observeItemsForTimeline().value != null && viewModel(details).observeHistoryMessagesData().value != null }
        return details
    }

    /**
     * This is the activity-scoped instance, so repeated calls return the same view model.
     */
    fun viewModel(details: HistoryDetailsActivity) = ViewModelProviders.of(details).get(HistoryDetailsViewModel::class.java)

    /** Opens a tab of the bottom navigation and returns its fragment once its view is there. */
    fun tab(details: HistoryDetailsActivity, itemId: Int): Fragment {
        // Setting selectedItemId acts like a tap and triggers the item's navigation.
        details.findViewById<BottomNavigationView>(R.id.navBottomHistory).selectedItemId = itemId
        until { current(details).view != null }
        return current(details)
    }

    /**
     * The tab's fragment is the nav host's primary navigation fragment. The !! throws while the
     * host has none.
     */
    fun current(details: HistoryDetailsActivity): Fragment =
        details.supportFragmentManager.findFragmentById(R.id.historyNavigationFragmentContainer)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Depth-first, with the root first and children in index order.
     */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /**
     * getShownDialogs keeps dismissed dialogs too, so only those still showing are kept.
     */
    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }
}
