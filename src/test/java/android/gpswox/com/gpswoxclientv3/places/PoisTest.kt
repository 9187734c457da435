/*
 * Tests the POI screen against the server's stored "pois" and "poi_icons" arrays: listing,
 * switching a POI on or off, adding one through the icon and location pickers, editing, deleting,
 * and icon highlighting while the grid scrolls. Saves and switches reach the server
 * asynchronously, so checks poll stored data with waitFor. The picker screens are followed as
 * started activities, and their answers go back to the POI screen through returnResult. The
 * private helpers read a stored POI by id, the edit sheet by its fragment tag, the list view, and
 * the view model's POI list.
 */
package android.gpswox.com.gpswoxclientv3.places

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.PoiActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.PoisSharedViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.activitysForResults.PoiIconSelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.activitysForResults.PoiLocationActivity
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class PoisTest : PlacesTest() {

    /**
     * Returns null when no stored POI has this id, which is how the delete test sees the removal.
     */
    private fun poi(id: Int) = stored("pois").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }

    /**
     * Null while the edit sheet is not attached, so waiting for null confirms that the sheet
     * closed after a save.
     */
    private fun sheet(screen: PoiActivity): View? =
        screen.supportFragmentManager.findFragmentByTag("map_type_dialog_fragment")?.view

    private fun list(screen: PoiActivity) = screen.findViewById<RecyclerView>(R.id.rvPois)

    /**
     * Reads the view model's list instead of the adapter, so the full icon URL and id held by the
     * screen can be checked; it throws if the list has no value yet.
     */
    private fun shown(screen: PoiActivity, i: Int): MapIcon =
        ViewModelProviders.of(screen)[PoisSharedViewModel::class.java].observeUserPoisList().value!![i]

    @Test
    fun listShowsPoisWithIconsAndSwitchesOne() {
        // Deep copies keep the values from before the screen acts, so later comparisons do not see
        // the server's changes to the stored objects.
        val seed = stored("pois").map { it.asJsonObject.deepCopy() }
        val screen = openTool(R.string.poi, PoiActivity::class.java)
        waitFor { count(list(screen)) == seed.size }
        assertEquals(seed[0]["name"].asString, row(list(screen), 0).findViewById<TextView>(R.id.tvPoiName).text)
        // The icon URL the screen holds is the stored url appended to server.url().
        assertEquals(server.url() + seed[0]["map_icon"].asJsonObject["url"].asString, shown(screen, 0).mapIcon.url)

        row(list(screen), 0).findViewById<RadioButton>(R.id.rbActive).performClick()
        // Passes once the server's active value differs from the seed, which means the switch
        // reached the server.
        waitFor { poi(seed[0]["id"].asInt)!!["active"].asInt != seed[0]["active"].asInt }
    }

    @Test
    fun firstPoiIntoEmptyListIsSavedWithIconAndPlaceThenSwitched() {
        // Empties the stored array in place, so the screen loads no POIs and shows its empty
        // notice.
        stored("pois").run { while (size() > 0) remove(0) }
        val screen = openTool(R.string.poi, PoiActivity::class.java)
        waitFor { screen.findViewById<View>(R.id.tvNoPois).visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.fabAdd).performClick()
        idle()
        val sheet = sheet(screen)!!
        sheet.findViewById<EditText>(R.id.etPoiName).setText("Depot")
        sheet.findViewById<View>(R.id.fabSave).performClick()
        // Save is refused while the description is blank, even though a name is set; the toast
        // text is the evidence.
        assertEquals("Description is required!", ShadowToast.getTextOfLatestToast())
        sheet.findViewById<EditText>(R.id.etPoiDescription).setText("Night parking")

        sheet.findViewById<View>(R.id.cvButtonPoiIcon).performClick()
        val icons = follow(PoiIconSelectActivity::class.java)
        val grid = icons.findViewById<RecyclerView>(R.id.rvIconSelect)
        waitFor { count(grid) == stored("poi_icons").size() }
        // Picks the third icon, so the saved map_icon_id must equal the id of stored poi_icons[2].
        row(grid, 2).performClick()
        returnResult(icons, screen)

        sheet.findViewById<View>(R.id.cvButtonPoiLocation).performClick()
        val location = follow(PoiLocationActivity::class.java)
        // map() idles first, so the picker's map is ready before the tap.
        map(location).performMapClick(LatLng(54.9, 23.9))
        location.findViewById<View>(R.id.fabSave).performClick()
        returnResult(location, screen)

        sheet.findViewById<View>(R.id.fabSave).performClick()
        waitFor { count(list(screen)) == 1 && sheet(screen) == null }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvNoPois).visibility)
        val saved = stored("pois")[0].asJsonObject
        assertEquals("Depot", saved["name"].asString)
        assertEquals("Night parking", saved["description"].asString)
        assertEquals(stored("poi_icons")[2].asJsonObject["id"].asInt, saved["map_icon_id"].asInt)
        // coordinates is stored as a JSON string, so it is parsed a second time to reach lat and
        // lng.
        val point = JsonParser().parse(saved["coordinates"].asString).asJsonObject
        assertEquals(LatLng(54.9, 23.9), LatLng(point["lat"].asDouble, point["lng"].asDouble))

        // The new POI carries the id the server gave it, so it can be switched at once.
        row(list(screen), 0).findViewById<RadioButton>(R.id.rbActive).performClick()
        // Polls the same object read from the stored array above, so the wait ends only when the
        // server changes that stored POI.
        waitFor { saved["active"].asInt == 0 }
    }

    @Test
    fun poiIsEditedAtItsOwnPlaceThenDeletedAfterConfirmation() {
        val seed = stored("pois").map { it.asJsonObject.deepCopy() }
        val screen = openTool(R.string.poi, PoiActivity::class.java)
        waitFor { count(list(screen)) == seed.size }
        val id = seed[0]["id"].asInt

        row(list(screen), 0).performClick()
        idle()
        val sheet = sheet(screen)!!
        assertEquals(seed[0]["name"].asString, sheet.findViewById<EditText>(R.id.etPoiName).text.toString())
        // The location picker starts at the POI's own place.
        sheet.findViewById<View>(R.id.cvButtonPoiLocation).performClick()
        val location = follow(PoiLocationActivity::class.java)
        val place = JsonParser().parse(seed[0]["coordinates"].asString).asJsonObject
        // The picker opens with exactly one marker, placed at the POI's stored coordinates.
        assertEquals(LatLng(place["lat"].asDouble, place["lng"].asDouble), map(location).markers.single().position)
        // Leaving by the exit button hands back no new point, so the coordinates must stay
        // unchanged after the save below.
        location.findViewById<View>(R.id.fabExitLocationPick).performClick()
        returnResult(location, screen)

        sheet.findViewById<EditText>(R.id.etPoiDescription).setText("Moved inside")
        sheet.findViewById<View>(R.id.fabSave).performClick()
        waitFor { poi(id)!!["description"].asString == "Moved inside" && sheet(screen) == null }
        // Both sides are re-serialised with Gson, so the stored string may differ in formatting
        // but must hold the same lat and lng.
        assertEquals(Gson().toJson(place), Gson().toJson(JsonParser().parse(poi(id)!!["coordinates"].asString)))

        // The edited POI may have moved in the list, so its row is found by id in the view model's
        // list.
        val edited = (0 until count(list(screen))).first { shown(screen, it).id == id.toString() }
        row(list(screen), edited).performClick()
        idle()
        sheet(screen)!!.findViewById<View>(R.id.fabDelete).performClick()
        confirm()
        // Exactly one POI must leave both the server data and the list.
        waitFor { poi(id) == null && count(list(screen)) == seed.size - 1 }
    }

    @Test
    fun onlyTheIconInUseIsHighlightedAsTheIconGridScrolls() {
        // Adds 60 copies of the first icon with ids 11 to 70, so the grid is taller than the
        // screen and its view holders get reused while scrolling.
        stored("poi_icons").run { for (i in 11..70) add(get(0).asJsonObject.deepCopy().apply { addProperty("id", i) }) }
        val screen = openTool(R.string.poi, PoiActivity::class.java)
        waitFor { count(list(screen)) == 1 }
        row(list(screen), 0).performClick()
        idle()
        sheet(screen)!!.findViewById<View>(R.id.cvButtonPoiIcon).performClick()
        val grid = follow(PoiIconSelectActivity::class.java).findViewById<RecyclerView>(R.id.rvIconSelect)
        // Each poll first lets 100 ms of main-looper time pass, so the grid can lay out its first
        // children.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); grid.childCount > 0 }
        val highlight = app.getColor(R.color.primaryGradient)
        // Scrolls 100 px at a time to the bottom, checking every visible child at each step, so a
        // reused holder that kept the highlight would fail.
        while (grid.canScrollVertically(1)) {
            grid.scrollBy(0, 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            for (i in 0 until grid.childCount) {
                val holder = grid.getChildViewHolder(grid.getChildAt(i))
                // The POI's icon (id 4) is the fourth of the grid.
                assertEquals(holder.adapterPosition == 3, (holder.itemView.background as? ColorDrawable)?.color == highlight)
            }
        }
    }
}
