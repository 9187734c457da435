/*
 * Drives the ruler and show-point tools of the map utilities screen. Each test opens its tool
 * through openTool and taps the map that map() hands over. After each batch of taps, idle() runs
 * the queued main-looper work so that markers and labels are up to date before they are read.
 * Expected distance texts are built with Location.distanceBetween on the same points, so the
 * assertions follow the platform's distance maths and not hard-coded metres.
 */
package android.gpswox.com.gpswoxclientv3.places

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapUtilities.MapUtilitiesActivity
import android.location.Location
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MapUtilitiesTest : PlacesTest() {

    @Test
    fun rulerMeasuresFromFirstToLastTapAndDeleteClears() {
        val screen = openTool(R.string.ruler, MapUtilitiesActivity::class.java)
        val map = map(screen)
        idle()
        val distance = screen.findViewById<TextView>(R.id.tvDistance)
        val taps = listOf(LatLng(54.68, 25.27), LatLng(54.70, 25.40), LatLng(54.90, 23.90))
        taps.forEach { map.performMapClick(it) }
        idle()
        // Three taps give three markers, but the expected distance uses only taps[0] and taps[2],
        // so the label is the straight distance from the first tap to the last, not the sum of
        // both legs.
        assertEquals(3, map.markers.size)
        val metres = FloatArray(1)
        Location.distanceBetween(taps[0].latitude, taps[0].longitude, taps[2].latitude, taps[2].longitude, metres)
        assertEquals("Distance: ${metres[0]} meters", distance.text)

        screen.findViewById<View>(R.id.fabDelete).performClick()
        idle()
        assertEquals(0, map.markers.size)
        // Delete resets both the markers and the label, which returns to the under-two-points
        // prompt.
        assertEquals("Select at least 2 points", distance.text)
    }

    @Test
    fun rotatedRulerKeepsOneToolAndMeasuresOnlyTheNewTaps() {
        // The ruler is rebuilt as a controller from the intent of the screen openTool opened, so
        // that recreate() below can be called on it.
        val ruler = Robolectric.buildActivity(MapUtilitiesActivity::class.java,
            openTool(R.string.ruler, MapUtilitiesActivity::class.java).intent).setup()
        map(ruler.get()).performMapClick(LatLng(54.68, 25.27))
        map(ruler.get()).performMapClick(LatLng(54.90, 23.90))
        idle()
        // Recreating stands for a rotation; the two earlier taps must not count toward the
        // distance measured afterwards.
        ruler.recreate()
        val screen = ruler.get()
        val taps = listOf(LatLng(55.0, 24.0), LatLng(55.1, 24.2))
        taps.forEach { map(screen).performMapClick(it) }
        idle()
        // One fragment after recreation shows that the tool's fragment was not added a second
        // time.
        assertEquals(1, screen.supportFragmentManager.fragments.size)
        val metres = FloatArray(1)
        // The expected distance spans only the two taps made after recreation.
        Location.distanceBetween(taps[0].latitude, taps[0].longitude, taps[1].latitude, taps[1].longitude, metres)
        assertEquals("Distance: ${metres[0]} meters", screen.findViewById<TextView>(R.id.tvDistance).text)
    }

    @Test
    fun showPointMarksTypedOrTappedPointWithItsAddressAndOpensMaps() {
        val screen = openTool(R.string.showPoint, MapUtilitiesActivity::class.java)
        val map = map(screen)
        idle()
        screen.findViewById<EditText>(R.id.etLat).setText("54.6872")
        screen.findViewById<EditText>(R.id.etLng).setText("25.2797")
        screen.findViewById<View>(R.id.fabSearch).performClick()
        idle()
        assertEquals(LatLng(54.6872, 25.2797), map.markers.single().position)
        // Robolectric's geocoder has no address data: the screen says so in its own words.
        assertEquals("No address available", screen.findViewById<TextView>(R.id.tvAddress).text)

        map.performMapClick(LatLng(55.0, 24.0))
        idle()
        assertEquals(LatLng(55.0, 24.0), map.markers.single().position)
        // The tapped point is written back into the latitude field as the text of the double, so
        // 55.0 shows as "55.0".
        assertEquals("55.0", screen.findViewById<EditText>(R.id.etLat).text.toString())

        screen.findViewById<View>(R.id.cvBtnAddress).performClick()
        val maps = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        assertEquals("com.google.android.apps.maps", maps.`package`)
        // The expected geo URI is built from the last tapped point, not from the earlier typed
        // one, and is compared exactly as written.
        assertEquals(Uri.parse("geo:55.0,24.0?q=55.0,24.0?z=8"), maps.data)
    }
}
