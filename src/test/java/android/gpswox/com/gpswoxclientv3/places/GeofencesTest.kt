/*
 * Exercises the geofencing tool opened from the tools screen. It lists stored geofences and
 * switches one, draws the first geofence into an empty list, renames one and deletes it after
 * confirmation. Every check of saved state reads the test server's geofence array, so a change in
 * the UI only counts once the server holds it. The add and edit form is a fragment found by a
 * fixed tag. Drawing happens in a second activity whose result is handed back before the form is
 * saved.
 */
package android.gpswox.com.gpswoxclientv3.places

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing.GeofencingActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing.GeofencingDrawActivityForResult
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GeofencesTest : PlacesTest() {

    /**
     * Finds the geofence by id in the server's data; the result is null once it has been deleted.
     */
    private fun geofence(id: Int) = stored("geofences").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }

    private fun sheet(screen: GeofencingActivity): View? =
        screen.supportFragmentManager.findFragmentByTag("map_type_dialog_fragment")?.view

    /**
     * The coordinates field is a JSON string holding an array of lat/lng objects, so it is parsed
     * a second time to get points.
     */
    private fun points(geofence: JsonObject) = JsonParser().parse(geofence["coordinates"].asString).asJsonArray
        .map { LatLng(it.asJsonObject["lat"].asDouble, it.asJsonObject["lng"].asDouble) }

    @Test
    fun listShowsGeofencesAndSwitchesOne() {
        // Deep copies keep the original values for comparison after the app has written changes to
        // the server.
        val seed = stored("geofences").map { it.asJsonObject.deepCopy() }
        val screen = openTool(R.string.geofencing, GeofencingActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvGeofences)
        waitFor { count(list) == seed.size }
        val first = seed[0]
        assertEquals(first["name"].asString, row(list, 0).findViewById<TextView>(R.id.tvGeofenceName).text)

        row(list, 0).findViewById<RadioButton>(R.id.rbActive).performClick()
        // The click flips the active flag on the server; comparing with the copied value lets
        // either direction pass.
        waitFor { geofence(first["id"].asInt)!!["active"].asInt != first["active"].asInt }
    }

    @Test
    fun firstGeofenceDrawnIntoEmptyListIsSavedAndSwitched() {
        // Empties the server's geofence array in place, so the screen opens on an empty list.
        stored("geofences").run { while (size() > 0) remove(0) }
        val screen = openTool(R.string.geofencing, GeofencingActivity::class.java)
        waitFor { screen.findViewById<View>(R.id.tvNoGeofences).visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.fabAdd).performClick()
        idle()
        val sheet = sheet(screen)!!
        sheet.findViewById<EditText>(R.id.etGeofenceName).setText("Yard")
        sheet.findViewById<View>(R.id.cvButtonPickColor).performClick()
        val picker = latestDialog().window!!.decorView as ViewGroup
        val bars = views(picker, SeekBar::class.java)
        // The three seek bars are set to 255, 0 and 0, which the server must then hold as #FF0000.
        listOf(255, 0, 0).forEachIndexed { i, value -> bars[i].progress = value }
        views(picker, Button::class.java).first { it.text == "Select" }.performClick()

        sheet.findViewById<View>(R.id.cvButtonDrawGeofence).performClick()
        val draw = follow(GeofencingDrawActivityForResult::class.java)
        val map = map(draw)
        val save = draw.findViewById<FloatingActionButton>(R.id.fabSave)
        val corners = listOf(LatLng(54.70, 25.20), LatLng(54.70, 25.30), LatLng(54.60, 25.30))
        corners.forEach { map.performMapClick(it) }
        // A fourth, distant point still leaves one polygon; the two undos then remove it and the
        // third corner, leaving two points, below the minimum of three, so save hides and the
        // status asks for more.
        map.performMapClick(LatLng(54.0, 25.0))
        assertEquals(1, map.polygons.size)
        draw.findViewById<View>(R.id.fabUndo).performClick()
        draw.findViewById<View>(R.id.fabUndo).performClick()
        assertTrue(save.isOrWillBeHidden)
        assertEquals("Select at least 3 points", draw.findViewById<TextView>(R.id.tvStatus).text)
        // Re-adding the third corner restores three points and three markers, so save shows again
        // and the saved points match corners in order.
        map.performMapClick(corners[2])
        assertTrue(save.isOrWillBeShown)
        assertEquals(3, map.markers.size)
        save.performClick()
        // The drawing result is passed back to the geofencing screen before the form's own save is
        // pressed.
        returnResult(draw, screen)

        sheet.findViewById<View>(R.id.fabSave).performClick()
        val list = screen.findViewById<RecyclerView>(R.id.rvGeofences)
        waitFor { count(list) == 1 && sheet(screen) == null }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvNoGeofences).visibility)
        val saved = stored("geofences")[0].asJsonObject
        assertEquals("Yard", saved["name"].asString)
        assertEquals("#FF0000", saved["polygon_color"].asString)
        assertEquals(corners, points(saved))

        // The new geofence carries the id the server gave it, so it can be switched at once.
        row(list, 0).findViewById<RadioButton>(R.id.rbActive).performClick()
        // Switching only works if the row holds the server-assigned id; a new geofence is expected
        // to start active, so the click must bring its flag to 0.
        waitFor { saved["active"].asInt == 0 }
    }

    @Test
    fun geofenceIsEditedThenDeletedAfterConfirmation() {
        val seed = stored("geofences").map { it.asJsonObject.deepCopy() }
        val screen = openTool(R.string.geofencing, GeofencingActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvGeofences)
        waitFor { count(list) == seed.size }
        val id = seed[0]["id"].asInt

        row(list, 0).performClick()
        idle()
        val sheet = sheet(screen)!!
        val name = sheet.findViewById<EditText>(R.id.etGeofenceName)
        assertEquals(seed[0]["name"].asString, name.text.toString())
        name.setText("Renamed")
        sheet.findViewById<View>(R.id.fabSave).performClick()
        // Waits for both the rename to reach the server and the form to close.
        waitFor { geofence(id)!!["name"].asString == "Renamed" && sheet(screen) == null }
        // The points go back as they came (lat/lng), not lost or zeroed by the edit.
        assertEquals(points(seed[0]), points(geofence(id)!!))

        // The renamed row is searched for by its text, since renaming may move it within the list.
        val renamed = (0 until count(list)).first { row(list, it).findViewById<TextView>(R.id.tvGeofenceName).text == "Renamed" }
        row(list, renamed).performClick()
        idle()
        sheet(screen)!!.findViewById<View>(R.id.fabDelete).performClick()
        // Deletion happens only after the confirmation is accepted; then the server loses the id
        // and the list shrinks by one.
        confirm()
        waitFor { geofence(id) == null && count(list) == seed.size - 1 }
    }

    /**
     * Collects every view of the given type under root, depth-first and including root itself; it
     * finds the colour picker's seek bars and its Select button.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else listOfNotNull(root.takeIf { type.isInstance(it) }?.let { type.cast(it) })
}
