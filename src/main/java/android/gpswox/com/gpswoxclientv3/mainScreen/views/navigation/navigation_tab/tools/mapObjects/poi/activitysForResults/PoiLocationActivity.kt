/*
 * The activity lets the user pick one point on a Google map and returns it as LatLng JSON under
 * KEY_LOCATION with RESULT_OK. The exit button and a failed map load return RESULT_CANCELED.
 * MapView lifecycle calls are forwarded by hand from the activity's own callbacks. The map arrives
 * asynchronously in onMapReady, which stores it, draws any location passed in and enables
 * tap-to-place. The single marker field holds the current pick and is shared by drawAndShowMarker
 * and the save button.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.activitysForResults

import android.app.Activity
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.PoiAddEditFragment
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_poi_location.*

class PoiLocationActivity : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var mMapView: MapView
    private lateinit var mGoogleMap: GoogleMap
    // Stays uninitialised until the first point is drawn. The save button reads isInitialized to
    // tell whether anything has been picked.
    lateinit var marker: Marker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poi_location)
        mMapView = findViewById(R.id.mapView)
        // The saved state is forwarded so the MapView can restore itself. This must happen before
        // getMapAsync.
        mMapView.onCreate(savedInstanceState)
        mMapView.onResume()
        mMapView.getMapAsync(this)
        // Listeners are attached before the map exists, so each one that touches the map or the
        // marker checks isInitialized first.
        setNavigation()
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        mMapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mMapView.onDestroy()
        super.onDestroy()
    }

    private fun checkExtras() {
        if (intent != null) {

            // An existing location arrives as LatLng JSON under KEY_LOCATION and is drawn as the
            // starting marker; absent or empty means no marker.
            if (intent.getStringExtra(PoiAddEditFragment.KEY_LOCATION)?.isNotEmpty() == true) {
                // The same extra is read a second time and parsed into a LatLng built from its
                // latitude and longitude fields.
                val latLng = Gson().fromJson(
                    intent.getStringExtra(
                        PoiAddEditFragment.KEY_LOCATION
                    ), LatLng::class.java
                )
                drawAndShowMarker(latLng)
            }
        }
    }

    private fun setNavigation() {
        fabExitLocationPick.setOnClickListener {
            close()
        }

        fabPlus.setOnClickListener {
            // Without this guard, a tap before onMapReady would touch an uninitialised lateinit
            // map and throw.
            if (this::mGoogleMap.isInitialized) mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn())
        }

        fabMinus.setOnClickListener {
            if (this::mGoogleMap.isInitialized) mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut())
        }

        fabSave.setOnClickListener {
            if (this::marker.isInitialized) {
                // Reuses the launching intent, so KEY_LOCATION is overwritten with the marker's
                // current position.
                val returnIntent = intent
                val json = Gson().toJson(marker.position)
                returnIntent.putExtra(PoiAddEditFragment.KEY_LOCATION, json)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            } else {
                // Reached when neither an incoming location nor a tap has produced a marker; the
                // activity stays open.
                val toast = Toast.makeText(this, "Nothing selected!", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    override fun onMapReady(map: GoogleMap?) {
        if (map != null) {
            mGoogleMap = map
            // Extras and the click listener wait for the map, since both draw onto mGoogleMap; the
            // zoom buttons do nothing before this point.
            checkExtras()
            setMapClickListener()

        } else {
            // A null map leaves nothing to draw on, so the user is told and the activity is
            // cancelled.
            closeWithError("Error with Google Maps")
        }
    }

    private fun setMapClickListener() {
        mGoogleMap.setOnMapClickListener {
            if (it != null) {
                drawAndShowMarker(it)
            }
        }
    }

    private fun drawAndShowMarker(point: LatLng) {
        // Removing the old marker keeps exactly one marker on the map, so save always returns the
        // latest pick.
        if (this::marker.isInitialized) {
            marker.remove()
        }
        marker = mGoogleMap.addMarker(
            MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.history_moving_marker))
        )
        // Every new point re-centres the map at zoom 10, which resets any zoom the user set with
        // the buttons.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 10f))
        // The labels show the full double values, for example "Latitude: 54.687".
        tvLat.text = "${getString(R.string.latitude)}: ${point.latitude}"
        tvLng.text = "${getString(R.string.longitude)}: ${point.longitude}"
        // The save button is revealed only once a point exists.
        fabSave.show()
    }

    private fun closeWithError(message: String) { // this one closes activity on completion
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    // This exits without a message, unlike closeWithError, but with the same cancelled result.
    private fun close() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
