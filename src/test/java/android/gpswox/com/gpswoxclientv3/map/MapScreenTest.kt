/*
 * Checks the map screen end to end against the test server. It covers signing in through the
 * launcher and login form, then which markers, tails, geofence polygon and POI appear. It also
 * covers the periodic position refresh, marker, cluster and map taps, the map-type sheet, the zoom
 * buttons, directions, and what is saved to the device database. Most tests start from openMap and
 * then zoom in so that devices leave their cluster. Device markers are told apart by their Device
 * tag. Assertions read back the live GoogleMap, the server's stored JSON, or the app database on a
 * worker thread.
 */
package android.gpswox.com.gpswoxclientv3.map

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.SplashActivity
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.map.MapTypeFragment
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonParser
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The map itself: what it shows, how it refreshes, and the taps and buttons on it (issue 4). */
class MapScreenTest : MapAppTest() {

    @Test
    fun signInOpensTheMapWithTheUsersDevices() {
        // There is no signIn() here: the app starts with no remembered user and must lead to the
        // login screen.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val login = follow(LoginActivity::class.java)
        // Choosing the second server entry opens a dialog for a custom address, which is filled
        // with the test server's URL.
        login.findViewById<Spinner>(R.id.serverSelectSpinner).setSelection(1)
        until { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etInput).setText(server.url())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        login.findViewById<EditText>(R.id.etUsername).setText("demo@example.com")
        login.findViewById<EditText>(R.id.etPassword).setText("demo123")
        login.findViewById<View>(R.id.btnSignIn).performClick()
        until { login.isFinishing }
        screen = follow(MainMapActivity::class.java)
        // A lambda, so each call reads the current markers; after excluding tagged markers and the
        // POI, what remains are clusters or unclustered devices.
        val devices = { map.markers.filter { it.tag == null && it.title != "Warehouse" }.map { it.title } }
        until { devices().isNotEmpty() }
        // at the first zoom the five shown devices (the trailer is switched off) lie in one cluster
        assertEquals(listOf("5"), devices())
    }

    @Test
    fun devicesTailsGeofenceAndPoiAreOnTheMap() {
        openMap()
        zoomOnDevices()
        // The markers are captured once; the same objects are then polled until their icons arrive
        // in the background.
        val devices = map.markers.filter { it.tag is Device }
        assertEquals(setOf("Car", "Truck", "Van", "Courier", "Scooter"), devices.map { it.title }.toSet())
        until { devices.all { it.icon != null } } // the icons the server serves load in the background
        assertEquals(LatLng(54.72, 25.22), marker("Truck")!!.position)
        // tails end where the devices' last positions were; the truck's is blue as its device data says
        assertTrue(map.polylines.any { it.color == 0xFF3366FF.toInt() && it.points.last() == LatLng(54.7197, 25.2191) })
        assertEquals(5, map.polygons.single().points.size)
        assertTrue(marker("Warehouse")!!.icon!!.bitmap != null) // the icon the server serves
        assertEquals(LatLng(54.706, 25.25), marker("Warehouse")!!.position)
    }

    @Test
    fun poisAreShownWhenTheIconOfAnotherCannotBeLoaded() {
        // Adds a second POI with its own icon path; even if that icon cannot be loaded, the
        // Warehouse marker must still get its bitmap.
        stored { it.getAsJsonArray("pois").add(JsonParser().parse("""{"id":2,"user_id":1,"map_icon_id":5,"active":1,"name":"Garage","description":"","coordinates":"{\"lat\":54.7,\"lng\":25.3}","map_icon":{"id":5,"url":"uploads/garage.png"}}""")) }
        openMap()
        assertTrue(marker("Warehouse")!!.icon!!.bitmap != null)
    }

    @Test
    fun positionsRefreshByThemselves() {
        openMap()
        zoomOnDevices()
        val start = marker("Car")!!.position
        // Allows up to 30 seconds, longer than the default 10, so that the updater has time to run
        // at least one refresh.
        until(30) { marker("Car")?.position != start }
        val moved = marker("Car")!!.position
        // The server's first track is converted from [lat, lng] pairs; the car's new position must
        // be one of these points.
        val track = stored { data -> data.getAsJsonArray("map_tracks")[0].asJsonObject.getAsJsonArray("points").map { LatLng(it.asJsonArray[0].asDouble, it.asJsonArray[1].asDouble) } }
        assertTrue(moved in track)
        // the car's tail now runs up to its new position
        assertTrue(map.polylines.any { it.points.last() == moved })
    }

    @Test
    fun tappingADeviceSelectsItAndTappingTheMapClearsIt() {
        openMap()
        zoomOnDevices()
        // Selecting a marker shows its name with its speed, reveals the bottom navigation, and
        // centres the camera on the device at zoom 16.
        map.performMarkerClick("Courier")
        until { true }
        assertEquals("Courier (18 kph)", screen.findViewById<TextView>(R.id.tvMarkerName).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cvMarkerNameContainer).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.bottom_navigation).visibility)
        assertEquals(16f, map.cameraPosition.zoom)
        assertEquals(LatLng(54.7, 25.35), map.cameraPosition.target)

        // A tap on empty map clears the selection, and both views return to INVISIBLE rather than
        // GONE.
        map.performMapClick(LatLng(54.6, 25.1))
        until { true }
        assertNull(shared.observeSelectedDevice().value)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.cvMarkerNameContainer).visibility)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.bottom_navigation).visibility)
    }

    @Test
    fun tappingAClusterZoomsIn() {
        openMap()
        // At the starting zoom the five shown devices form a single cluster, titled with its size.
        val cluster = map.markers.single { it.title == "5" }
        map.performMarkerClick(cluster)
        until { true }
        assertEquals(cluster.position, map.cameraPosition.target)
        assertEquals(3f, map.cameraPosition.zoom)
    }

    @Test
    fun mapTypeSheetOffersFiveTypesAndThreeToggles() {
        openMap()
        tap(R.id.fabMapType)
        val sheet = screen.supportFragmentManager.findFragmentByTag("map_type_dialog_fragment") as MapTypeFragment
        val types = sheet.mView.findViewById<RecyclerView>(R.id.rcMapType)
        // row scrolls each position into view and waits for its view holder, so rows off screen
        // can still be read.
        val names = (0 until 5).map { types.row(it).findViewById<TextView>(R.id.tvImageName).text.toString() }
        assertEquals(listOf("Normal", "Hybrid", "Satellite", "Terrain", "Dark"), names)
        types.row(2).findViewById<View>(R.id.llRoot).performClick()
        until { true }
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        // Dark keeps the normal map type and applies a map style instead, which is why NORMAL is
        // checked together with a non-null style.
        types.row(4).findViewById<View>(R.id.llRoot).performClick()
        until { true }
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType)
        assertTrue(map.mapStyle != null)

        val toggles = sheet.mView.findViewById<RecyclerView>(R.id.rcUtilities)
        assertEquals(3, toggles.adapter!!.itemCount)
        fun toggle(position: Int) {
            toggles.row(position).findViewById<View>(R.id.llRoot_s).performClick()
            until { true }
        }
        // Toggle 1 hides all tails without removing them; the isNotEmpty check stops the
        // none-visible assertion from passing on an empty list.
        toggle(1)
        assertTrue(map.polylines.isNotEmpty() && map.polylines.none { it.isVisible })
        toggle(1)
        assertTrue(map.polylines.all { it.isVisible })
        // Toggle 0 hides the geofence polygon and toggle 2 hides the POIs; marker() only finds
        // visible markers, so a hidden Warehouse gives null.
        toggle(0)
        assertFalse(map.polygons.single().isVisible)
        toggle(2)
        assertNull(marker("Warehouse"))
    }

    @Test
    fun zoomButtonsZoomInAndOut() {
        openMap()
        // Each press changes the zoom by one level; tap lets the camera settle before the next
        // press, so two pluses give +2 and one minus brings it back to +1.
        val zoom = map.cameraPosition.zoom
        tap(R.id.fabPlus)
        tap(R.id.fabPlus)
        assertEquals(zoom + 2, map.cameraPosition.zoom)
        tap(R.id.fabMinus)
        assertEquals(zoom + 1, map.cameraPosition.zoom)
    }

    @Test
    fun directionsLeadToThePoi() {
        openMap()
        val poi = marker("Warehouse")!!
        // The POI is tapped and its info window clicked before the directions button is pressed;
        // the resulting intent must carry that POI's coordinates.
        map.performMarkerClick(poi)
        until { true }
        assertTrue(poi.isInfoWindowShown)
        map.performInfoWindowClick(poi)
        until { true }
        tap(R.id.fabDirections)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.google.android.apps.maps", intent.`package`)
        assertTrue(intent.dataString!!.startsWith("geo:54.706,25.25"))
    }

    @Test
    fun mapFallsBackToTheDatabaseWhenTheServerCannotBeReached() {
        openMap()
        // Three rows in the device table, one per group as the last test shows; waiting for them
        // ensures the data is saved before the server becomes unreachable.
        until { database { it.devicesDao().getAllDevices().size } == 3 }
        shared.cancelDevicesUpdater()
        screen.finish()
        // The base URL is pointed at an unreachable address, and Retrofit is rebuilt so the new
        // URL takes effect for the next screen.
        ShPref.put("base_app_url", "http://127.0.0.1:1/api/")
        NetworkingManager.createRetrofit()
        screen = Robolectric.buildActivity(MainMapActivity::class.java).setup().get()
        // With no server reachable, the cluster marker and the polygon can only come from the
        // saved database.
        until { map.polygons.isNotEmpty() && map.markers.any { it.title == "5" } }
        zoomOnDevices()
        assertEquals(setOf("Car", "Truck", "Van", "Courier", "Scooter"), map.markers.filter { it.tag is Device }.map { it.title }.toSet())
        assertNotEquals(0, map.polylines.size)
    }

    @Test
    fun groupsAndDevicesGoThroughTheDatabase() {
        openMap()
        // Six individual devices across three groups, including the switched-off Trailer that the
        // map does not show.
        until { database { it.devicesDao().getAllIndividualDevices().size } == 6 }
        val groups = database { it.devicesDao().getAllDevices() }.sortedBy { it.id }
        assertEquals(listOf("Ungrouped", "Trucks", "Couriers"), groups.map { it.title })
        assertEquals(listOf(listOf("Car"), listOf("Truck", "Van", "Trailer"), listOf("Courier", "Scooter")), groups.map { g -> g.items.map { it.name } })
        val truck = groups[1].items[0]
        assertEquals("images/device_icons/truck.png", truck.device_data!!.icon!!.path)
        assertEquals(3, truck.tail.size)
        // The Trailer's active flag of 0 is kept in the database even though the map hides the
        // device.
        assertEquals(0, groups[1].items[2].device_data!!.active)
        // This local value named stored hides the stored helper for the rest of the method; it is
        // the device with id 2, whose position and icon colour are checked.
        val stored = database { it.devicesDao().getAllIndividualDevices() }.single { it.id == 2 }
        assertEquals(54.72, stored.lat, 0.0)
        assertEquals("yellow", stored.icon_color)
        assertEquals(listOf("Old Town"), database { it.geofenceDao().getAllGeofences() }.map { it!!.name })
    }
}
