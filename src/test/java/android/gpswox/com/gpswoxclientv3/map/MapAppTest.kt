package android.gpswox.com.gpswoxclientv3.map

import android.gpswox.com.gpswoxclientv3.AppTest
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.SplashActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The map screen as the program reaches it: a remembered user starts the app; helpers to act on the map. */
abstract class MapAppTest : AppTest() {

    /**
     * Set by openMap or by a test itself; stopUpdater checks it first, since a test may end before
     * any screen exists.
     */
    lateinit var screen: MainMapActivity

    /** Like waitFor, but the app's clock runs too (delayed posts, frames, sheet and drawer animations). */
    fun until(seconds: Int = 10, condition: () -> Boolean) =
        waitFor(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    /** Signed in and remembered, the app started from its launcher screen; waits for the user's data on the map. */
    fun openMap(): MainMapActivity {
        // Sign in first: the splash goes to the map only for a remembered user, and to the login
        // screen otherwise.
        signIn()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        screen = follow(MainMapActivity::class.java)
        // Returns only once the geofence polygon, the POI marker (untagged, unlike devices) and
        // all four tails are drawn, so tests that count map layers see them complete.
        until { map.polygons.isNotEmpty() && map.markers.any { it.tag == null && it.title == "Warehouse" } && map.polylines.size == 4 }
        return screen
    }

    @After
    fun stopUpdater() {
        // Stops the screen's periodic device refresh so it does not keep running into the next
        // test.
        if (::screen.isInitialized) shared.cancelDevicesUpdater()
    }

    /**
     * Looked up through the current screen on each use, so after a test replaces screen this is
     * the new screen's model.
     */
    val shared: MainFragmentsSharedViewModel get() = ViewModelProviders.of(screen).get(MainFragmentsSharedViewModel::class.java)

    val map: GoogleMap get() = screen.findViewById<MapView>(R.id.mapView).getMapForTest()

    /**
     * Hidden markers stay in map.markers, so filtering on isVisible makes a layer switched off
     * read as null.
     */
    fun marker(title: String): Marker? = map.markers.firstOrNull { it.title == title && it.isVisible }

    /** Moves the camera as a pinch would; the cluster manager regroups when the camera stops. */
    fun zoomTo(lat: Double, lng: Double, zoom: Float) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), zoom))
        // Compared exactly, so the wait ends only when the camera reports the requested zoom.
        until { map.cameraPosition.zoom == zoom }
    }

    /** Zoomed in on the city so that every device has its own marker. */
    fun zoomOnDevices() = zoomTo(54.69, 25.28, 12f).also { until { marker("Car") != null } }

    fun tap(id: Int) {
        screen.findViewById<View>(id).performClick()
        // At least one 100 ms step of the app's clock, so work the click posted has run before the
        // caller checks.
        until { true }
    }

    /** The row at that position of a list, laid out. */
    fun RecyclerView.row(position: Int): View {
        // A view holder exists only once layout reaches that position, so scroll there first and
        // wait for it.
        scrollToPosition(position)
        until { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Reads the app's database off the main thread, as the database requires. */
    fun <T> database(read: (AppDatabase) -> T): T =
        Executors.newSingleThreadExecutor().submit(Callable { read(AppDatabase.getDatabase(app)) }).get()

    /** The server's stored data, read under its lock. */
    fun <T> stored(read: (com.google.gson.JsonObject) -> T): T = synchronized(server) { read(server.data()) }
}
