/*
 * Hosts a MapView by hand, so each activity lifecycle step is passed on to it. getMapAsync
 * delivers the GoogleMap to onMapReady, which sends map taps to pickPlace; until then mGoogleMap
 * is unset and the zoom buttons do nothing. pickPlace stores marker and address, the state fabSave
 * reads to build the result. Without a marker, save only shows a toast, and a null map closes the
 * screen as cancelled.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.placePicker

import android.app.Activity
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.utils.helpers.LocationHelper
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

import kotlinx.android.synthetic.main.activity_place_picker.*

/**
 * Picks a place for a task: a map tap sets the one marker and looks up its address; save returns
 * RESULT_OK with the Gson JSON of PlacePickerData under KEY_PLACE_INFO, whichever address the
 * caller asked for.
 */
class PlacePickerActivity : AppCompatActivity(), OnMapReadyCallback {

    companion object {
        const val KEY_PLACE_INFO = "pickup_address_info"
    }

    private lateinit var mMapView: MapView
    private lateinit var mGoogleMap: GoogleMap
    // The single pick; it stays null until the first tap, and save returns nothing while it is
    // null.
    private var marker: Marker? = null
    // Nullable, and written into the JSON as it is, so the result may carry a position without an
    // address.
    private var address: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_picker)
        mMapView = findViewById(R.id.mapView)
        mMapView.onCreate(savedInstanceState)
        mMapView.onResume()
        mMapView.getMapAsync(this)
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

    private fun setNavigation() {
        fabExitPlacePicker.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        fabPlus.setOnClickListener {
            // isInitialized ignores taps made before onMapReady has set the map.
            if (this::mGoogleMap.isInitialized) mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn())
        }

        fabMinus.setOnClickListener {
            if (this::mGoogleMap.isInitialized) mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut())
        }

        fabSave.setOnClickListener {
            val picked = marker
            if (picked != null) {
                // The launching intent is reused as the result, so it also carries every extra the
                // caller put in.
                val returnIntent = intent
                // Example: a tap at 54.68, 25.28 gives the JSON of PlacePickerData holding that
                // LatLng and the address looked up for it.
                returnIntent.putExtra(KEY_PLACE_INFO, Gson().toJson(PlacePickerData(address, picked.position)))
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            } else {
                Toast.makeText(this, R.string.nothingSelected, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The callback's map parameter is nullable; with no map nothing can be picked, so the screen
    // closes as cancelled.
    override fun onMapReady(map: GoogleMap?) {
        if (map != null) {
            mGoogleMap = map
            mGoogleMap.setOnMapClickListener {
                if (it != null) {
                    pickPlace(it)
                }
            }
        } else {
            Toast.makeText(this, R.string.errorHappened, Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun pickPlace(point: LatLng) {
        // Only one marker is kept; a new tap moves the pick.
        marker?.remove()
        marker = mGoogleMap.addMarker(
            MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.history_moving_marker))
        )
        // Always zooms to level 10 on the pick, whatever the zoom was before.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 10f))
        // The lookup runs inside the tap handler on the main thread, and its result replaces the
        // address of any earlier pick.
        address = LocationHelper.getAddress(this, point)
        tvAddress.text = address
        // Save is shown once a place is picked; its handler still checks marker itself.
        fabSave.show()
    }
}
