/*
 * Covers the setup screen opened from the map screen's menu. This includes its three pages and
 * bottom navigation, the pickers that fill the save object, and the daylight saving and SMS
 * gateway dialogs. It also covers saving to the server and failing there, the language sheet,
 * copying app info, and the read-only list dialogs that page on scroll. openSetup signs in, clicks
 * the fourth menu button once the navigation fragment has laid it out, and waits until five
 * main-page values are filled. Dialog fragments are found by tag after settle. Checks read either
 * setup.sharedViewModel.setupSaveObject, which holds unsaved choices, or the server's setup item
 * once saved.
 */
package android.gpswox.com.gpswoxclientv3.setup

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.AppTest
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.SplashActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.NavigationFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.SetupActivity
import android.gpswox.com.gpswoxclientv3.utils.helpers.LanguageHelper
import android.gpswox.com.gpswoxclientv3.utils.helpers.OthersHelpers
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The setup screen (issue 9) against the server stand-in. */
class SetupTest : AppTest() {

    /**
     * Assigned by openSetup and assigned again when a test opens setup a second time.
     */
    private lateinit var setup: SetupActivity

    /** Signed in, the map screen's menu page, its setup button; waits until the setup data has filled the main page. */
    private fun openSetup() {
        signIn()
        // The map screen is built directly, not through the splash screen.
        val map = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        var button: View? = null
        waitFor {
            settle()
            val menu = map.supportFragmentManager.fragments.firstOrNull { it is NavigationFragment }?.view
            // Adapter position 3 is the setup button; findViewHolderForAdapterPosition gives null
            // until the menu list is laid out, so the lookup repeats after each settle.
            button = menu?.findViewById<RecyclerView>(R.id.rcMenuButtons)?.findViewHolderForAdapterPosition(3)?.itemView
            button != null
        }
        button!!.performClick()
        // follow picks up the activity the button started.
        setup = follow(SetupActivity::class.java)
        waitFor {
            listOf(R.id.tvTimezoneValue, R.id.tvWeekdaysValue, R.id.tvUnitsOfDistanceValue, R.id.tvUnitsOfCapacityValue, R.id.tvUnitsOfAltitudeValue)
                .all { text(it).isNotEmpty() }
        }
    }

    /**
     * Reads from the activity window by default; dialog checks pass the dialog's own view as root.
     */
    private fun text(id: Int, root: View = setup.window.decorView) = root.findViewById<TextView>(id).text.toString()

    private fun settle() {
        // Runs main-looper tasks due within the next 100 ms, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Taps a card of the main page and picks the entry with the given title in the selector that opens. */
    private fun choose(card: Int, title: String) {
        setup.findViewById<View>(card).performClick()
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The entry is matched by the toString of its adapter item; first throws if no entry has
        // that title.
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it).toString() == title }, 0)
        settle()
    }

    private fun dialog(tag: String): View {
        settle()
        // settle runs first so the dialog fragment has created its view; view!! fails if it has
        // not.
        return (setup.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).view!!
    }

    private fun button(group: View, title: String): CompoundButton =
        (0 until (group as ViewGroup).childCount).map { group.getChildAt(it) as CompoundButton }.first { it.text == title }

    private fun page(item: Int) {
        // Selecting a navigation item moves the pager to the matching page.
        setup.findViewById<BottomNavigationView>(R.id.bnSetup).selectedItemId = item
        settle()
    }

    /** Sets the SMS gateway in its dialog: enabled, the given method, URL and headers, then the dialog's save. */
    private fun gateway(method: String, url: String, headers: String) {
        page(R.id.sms)
        setup.findViewById<View>(R.id.cvBtnSmsGateway).performClick()
        val dialog = dialog("smsGateway")
        // The box is ticked before a method is chosen, matching the order in which a user fills
        // the dialog.
        dialog.findViewById<CompoundButton>(R.id.cbEnableSmsGateway).isChecked = true
        button(dialog.findViewById(R.id.rbGroupSmsGateway), method).performClick()
        dialog.findViewById<EditText>(R.id.etSmsGatewayUrl).setText(url)
        dialog.findViewById<EditText>(R.id.etSmsGatewayHeaders).setText(headers)
        dialog.findViewById<View>(R.id.fabSmsGatewaySave).performClick()
        settle()
    }

    /**
     * A getter, so each use reads the server's current setup item, including changes from a save.
     */
    private val item get() = server.data().getAsJsonObject("setup").getAsJsonObject("item")

    @Test
    fun openShowsSetupDataAndKeepsPagerAndNavigationInStep() {
        openSetup()
        assertEquals("UTC +01:00 Berlin", text(R.id.tvTimezoneValue))
        assertEquals("Kilometer", text(R.id.tvUnitsOfDistanceValue))
        val pager = setup.findViewById<ViewPager>(R.id.vpSetup)
        val navigation = setup.findViewById<BottomNavigationView>(R.id.bnSetup)
        // Three pages; navigation and pager must follow each other both ways: the sms item shows
        // page 2, and page 1 selects the objects item.
        assertEquals(3, pager.adapter!!.count)
        navigation.selectedItemId = R.id.sms
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        assertEquals(R.id.objects, navigation.selectedItemId)
    }

    @Test
    fun pickersFillTheSaveObjectAndTheSpeedUnit() {
        openSetup()
        choose(R.id.cvBtnTimezone, "UTC +05:30 Kolkata")
        choose(R.id.cvBtnWeekdaysStartDay, "Sunday")
        choose(R.id.cvBtnUnitsOfDistance, "Mile")
        choose(R.id.cvBtnUnitsOfCapacity, "Gallon")
        choose(R.id.cvBtnUnitsOfAltitude, "Feet")
        assertEquals("UTC +05:30 Kolkata", text(R.id.tvTimezoneValue))
        val saved = setup.sharedViewModel.setupSaveObject
        // The picked labels become ids and codes: timezone 6, week start day 7, and mi, gl and ft
        // for the units.
        assertEquals(listOf<Any>(6, 7, "mi", "gl", "ft"),
            listOf(saved.timezone_id, saved.week_start_day, saved.unit_of_distance, saved.unit_of_capacity, saved.unit_of_altitude))
        // Choosing the distance unit also stores the speed unit preference.
        assertEquals("mi", ShPref.getString("speed_unit_selected", ""))
    }

    @Test
    fun daylightSavingTimeKeepsTheCountryPickedOverTheSavedOne() {
        // The server is seeded with automatic DST for country 2 before opening, so the dialog's
        // first state comes from saved data.
        server.data().getAsJsonObject("setup").add("user_dst", JsonParser().parse("""{"type":"automatic","country_id":2}"""))
        openSetup()
        setup.findViewById<View>(R.id.cvBtnDaylightSavingTime).performClick()
        var dst = dialog("dstDialog")
        // Country id 2 is shown as the checked Lithuania button.
        assertTrue(button(dst.findViewById(R.id.rgAutomaticGroup), "Lithuania").isChecked)
        button(dst.findViewById(R.id.rgAutomaticGroup), "Germany").performClick()
        dst.findViewById<View>(R.id.fabDstSave).performClick()
        val saved = setup.sharedViewModel.setupSaveObject
        // Picking Germany stores country id 1 in the save object.
        assertEquals("automatic" to 1, saved.dst_type to saved.dst_country_id)

        setup.findViewById<View>(R.id.cvBtnDaylightSavingTime).performClick()
        dst = dialog("dstDialog")
        val countries = dst.findViewById<ViewGroup>(R.id.rgAutomaticGroup)
        // On reopening, the dialog shows the country picked in this session, not the one saved on
        // the server.
        assertTrue(button(countries, "Germany").isChecked)
        assertFalse(button(countries, "Lithuania").isChecked)

        dst.findViewById<View>(R.id.rbExact).performClick()
        dst.findViewById<EditText>(R.id.etDateFrom).setText("2020-03-29")
        dst.findViewById<EditText>(R.id.etDateTo).setText("2020-10-25")
        dst.findViewById<View>(R.id.fabDstSave).performClick()
        // saved is the same object read earlier, so these checks see the values the dialog wrote
        // into it.
        assertEquals(listOf("exact", "2020-03-29", "2020-10-25"), listOf(saved.dst_type, saved.date_from, saved.date_to))

        setup.findViewById<View>(R.id.cvBtnDaylightSavingTime).performClick()
        dialog("dstDialog").findViewById<View>(R.id.rbNone).performClick()
        // The dialog is looked up again by tag for the save button.
        dialog("dstDialog").findViewById<View>(R.id.fabDstSave).performClick()
        assertEquals("none", saved.dst_type)
    }

    @Test
    fun smsGatewayShowsEachMethodAndItsCheckBoxReachesTheServer() {
        openSetup()
        page(R.id.sms)
        setup.findViewById<View>(R.id.cvBtnSmsGateway).performClick()
        val dialog = dialog("smsGateway")
        val methods = dialog.findViewById<View>(R.id.rbGroupSmsGateway)
        // The gateway starts disabled.
        assertFalse(dialog.findViewById<CompoundButton>(R.id.cbEnableSmsGateway).isChecked)
        button(methods, "SMS gateway app").performClick()
        // The app-gateway method shows a queue count of 2, as held by the server.
        assertEquals("Sms queue count: 2", text(R.id.tvQueueCount, dialog))
        button(methods, "POST").performClick()
        // Each method shows its own fields: POST gets an encoding selector and Plivo an auth id
        // field.
        assertTrue(dialog.findViewById<View>(R.id.cvBtnEncodingSelect) != null)
        button(methods, "Plivo").performClick()
        assertTrue(dialog.findViewById<View>(R.id.etAuthID) != null)
        dialog.findViewById<View>(R.id.fabCloseSmsGatewayDialog).performClick()

        gateway("GET", "http://gateway.example.com/send", "X-Key: 1")
        // Enabled maps to 1, and the method is stored in lower case.
        assertEquals(1 to "get", setup.sharedViewModel.setupSaveObject.let { it.sms_gateway to it.request_method })
        setup.findViewById<View>(R.id.fabSave).performClick()
        waitFor { setup.isFinishing }
        assertEquals(1, item.get("sms_gateway").asInt)
        assertEquals("http://gateway.example.com/send", item.get("sms_gateway_url").asString)
        // The headers text is saved under sms_gateway_params as custom_headers.
        assertEquals("X-Key: 1", item.getAsJsonObject("sms_gateway_params").get("custom_headers").asString)
    }

    @Test
    fun saveStoresTheValuesShowsSavedClosesAndReopensWithThem() {
        openSetup()
        choose(R.id.cvBtnTimezone, "UTC +05:30 Kolkata")
        choose(R.id.cvBtnUnitsOfDistance, "Mile")
        setup.findViewById<View>(R.id.fabSave).performClick()
        waitFor { setup.isFinishing }
        // The save toast shows and the server item now holds timezone id 6.
        assertTrue(ShadowToast.showedToast("Saved"))
        assertEquals(6, item.get("timezone_id").asInt)

        // Setup is opened a second time against the same server data, so it must show the saved
        // choices.
        openSetup()
        assertEquals("UTC +05:30 Kolkata", text(R.id.tvTimezoneValue))
        assertEquals("Mile", text(R.id.tvUnitsOfDistanceValue))
    }

    @Test
    fun saveShowsTheServerErrorAndStaysOpen() {
        openSetup()
        // An enabled gateway with an empty URL is rejected by the server.
        gateway("GET", "", "")
        setup.findViewById<View>(R.id.fabSave).performClick()
        // The server's validation message is shown as a toast.
        waitFor { ShadowToast.showedToast("The sms gateway url field is required.") }
        assertFalse(setup.isFinishing)
        // The failed save left the server item unchanged, with the gateway still off.
        assertEquals(0, item.get("sms_gateway").asInt)
    }

    @Test
    fun languageSheetStoresTheLanguageAndRestartsAtTheLaunchScreen() {
        pickLanguage(R.string.german)
        assertEquals("de", LanguageHelper.getUserLanguage(app))
        // The language is kept both by LanguageHelper and in the language preference key.
        assertEquals("de", ShPref.getString("language_code_key_pref", ""))
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component?.className)
        // The app restarts at the splash activity with FLAG_ACTIVITY_CLEAR_TOP, clearing the
        // screens above it.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun spanishOfTheUnitedStatesSwitchesTheAppToSpanish() {
        pickLanguage(R.string.spanish_united_states)
        assertEquals("es", LanguageHelper.getUserLanguage(app))
        // This entry sets language and country separately: es and US.
        assertEquals("US", LanguageHelper.getUserCountry(app))
    }

    /** Opens setup's language sheet and picks the language of that name. */
    private fun pickLanguage(name: Int) {
        openSetup()
        setup.findViewById<View>(R.id.cvBtnLanguage).performClick()
        val languages = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvLanguage)
        val language = (0 until languages.count).first {
            // Each row is built with getView to read its label, because the ListView has no
            // laid-out children to search.
            languages.adapter.getView(it, null, languages).findViewById<TextView>(R.id.rbLanguage).text == app.getString(name)
        }
        languages.performItemClick(null, language, 0)
        settle()
    }

    @Test
    fun appInfoIsCopiedToTheClipboard() {
        openSetup()
        setup.findViewById<View>(R.id.cvBtnAppInfo).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard's first item must equal the text OthersHelpers.getAppInfo builds.
        assertEquals(OthersHelpers.getAppInfo(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(ShadowToast.showedToast(app.getString(R.string.text_app_info_completely_copied)))
    }

    /** The rows of the list dialog opened by a card, once the list holds [count] rows. */
    private fun list(card: Int, count: Int): List<String> {
        setup.findViewById<View>(card).performClick()
        val rc = dialog("detailedScreen").findViewById<RecyclerView>(R.id.rcDialogRc)
        // The dialog loads rows from the server, so this waits until the adapter holds the
        // expected count.
        waitFor { rc.adapter!!.itemCount == count }
        // Binding new holders one by one reads every row's title, including rows that are not laid
        // out; view type 0 is assumed for all rows.
        val adapter = rc.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until count).map {
            val holder = adapter.createViewHolder(rc, 0)
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.tvItemTitle).text.toString()
        }
    }

    private fun closeList() {
        dialog("detailedScreen").findViewById<View>(R.id.fabCloseDialog).performClick()
        settle()
    }

    @Test
    fun readOnlyListsShowTheServerRowsAndPageOnScroll() {
        openSetup()
        page(R.id.sms)
        // The GPRS commands list shows three server rows, and each list dialog is closed before
        // the next card opens.
        assertEquals(listOf("Reboot", "Set interval", "Request position"), list(R.id.cvBtnGPRS, 3)); closeList()
        // The SMS commands list shows a first page of 15 rows.
        assertEquals("Where are you", list(R.id.cvBtnSMS, 15)[0])
        val scroll = dialog("detailedScreen").findViewById<NestedScrollView>(R.id.nsvDialogRoot)
        // Child bottom minus view height is the furthest scroll offset, which puts the list at its
        // end.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // Android tells scroll listeners when it draws the next frame; Robolectric draws none, so do what the frame does.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
        val rc = dialog("detailedScreen").findViewById<RecyclerView>(R.id.rcDialogRc)
        // Reaching the end loads the next page, bringing the list to 20 rows.
        waitFor { rc.adapter!!.itemCount == 20 }
        closeList()
        page(R.id.objects)
        assertEquals(listOf("John Smith", "Anna Brown", "Peter Jones"), list(R.id.cvBtnDrivers, 3)); closeList()
        assertEquals(listOf("gt06", "teltonika", "osmand"), list(R.id.cvBtnEvents, 3)); closeList()
        val groups = server.data().getAsJsonArray("groups").map { it.asJsonObject.get("title").asString }
        // The groups list must show every group title from the server data, in stored order.
        assertEquals(groups, list(R.id.cvBtnObjectsGroups, groups.size))
    }
}
