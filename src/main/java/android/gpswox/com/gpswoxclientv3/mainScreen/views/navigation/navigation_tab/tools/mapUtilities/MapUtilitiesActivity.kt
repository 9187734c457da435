/*
 * Hosts a full-screen map with one tool, a ruler or a point display, chosen by the launching
 * intent. This activity forwards the MapView's lifecycle calls to it. Only once getMapAsync hands
 * back the map does it read the "type" extra, attach the matching fragment into the include
 * container and set the map click handler for that tool. Both tools share one
 * MapUtilitiesSharedViewModel scoped to this activity: map taps feed it, and the fragment and the
 * point observer read back from it. A null map or absent extras close the screen.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapUtilities

import android.gpswox.com.gpswoxclientv3.R
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MapUtilitiesActivity : AppCompatActivity(),
    OnMapReadyCallback {

    companion object {
        const val KEY_TYPE = "type"
        const val VAL_RULER = 1
        const val VAL_POINT = 2
    }

    private lateinit var mMapView: MapView
    private lateinit var mGoogleMap: GoogleMap

    /**
     * Scoped to this activity, so fragments that request it with their activity get this same
     * instance, and it outlives a configuration change.
     */
    private val sharedViewModel: MapUtilitiesSharedViewModel by lazy {
        ViewModelProviders.of(this).get(MapUtilitiesSharedViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_utilities)
        mMapView = findViewById(R.id.mapView)
        // The MapView needs its lifecycle calls forwarded by hand, and onCreate passes it the
        // saved state.
        mMapView.onCreate(savedInstanceState)
        mMapView.onResume()
        mMapView.getMapAsync(this)

        setListeners()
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

    private fun setListeners() {
        findViewById<FloatingActionButton>(R.id.fabExit)
            .setOnClickListener {
                finish()
            }

        findViewById<FloatingActionButton>(R.id.fabPlus)
            .setOnClickListener {
                // Does nothing until onMapReady has set mGoogleMap.
                if (this::mGoogleMap.isInitialized) mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn())
            }

        findViewById<FloatingActionButton>(R.id.fabMinus)
            .setOnClickListener {
                if (this::mGoogleMap.isInitialized) mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut())
            }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            mGoogleMap = googleMap
            checkForArguments(intent.extras)
        } else {
            finish()
        }
    }

    private fun checkForArguments(arguments: Bundle?) {
        if (arguments != null) {
            openSelectedTypeFragment(arguments.getInt(KEY_TYPE))
        } else {
            finish()
        }
    }

    private fun openSelectedTypeFragment(selectedType: Int) {
        // A recreated screen (after a rotation) gets its tool fragment back from the fragment
        // manager, so one is added only when none is there.
        val restored = supportFragmentManager.findFragmentById(R.id.include) != null
        // Bundle.getInt returns 0 when the key is absent, which matches neither branch, so the map
        // then shows with no tool attached.
        when (selectedType) {
            VAL_RULER -> {
                if (!restored) {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.include, RulerFragment())
                        .commitAllowingStateLoss()
                } else {
                    // The markers the view model kept were on the old screen's map: they go.
                    sharedViewModel.clearMarkers()
                }
                // Runs on fresh and restored screens alike, because the new GoogleMap has no click
                // listener of its own yet.
                prepareRuler()
            }
            VAL_POINT -> {
                if (!restored) {
                    supportFragmentManager.beginTransaction()
                        .add(R.id.include, ShowPointFragment())
                        .commitAllowingStateLoss()
                }
                prepareShowPoint()
            }
        }
    }

    private fun prepareRuler() {
        // Each tap drops a marker at the tapped point and hands it to the view model, which keeps
        // it so a later clearMarkers can take it off the map.
        mGoogleMap.setOnMapClickListener {
            val newMarker = mGoogleMap.addMarker(
                MarkerOptions()
                .position(it)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.history_moving_marker)))
            sharedViewModel.submitMarkerForRuler(newMarker)
        }
    }

    private fun prepareShowPoint() {
        // Held outside the observer so each new point replaces the previous marker, leaving at
        // most one on the map.
        var newMarker: Marker? = null
        mGoogleMap.setOnMapClickListener {
            sharedViewModel.setShowPointCoordinates(it)
        }
        // A value the LiveData already holds, such as a point kept across a rotation, is delivered
        // again once this activity is started, which redraws the marker on the new map. A null
        // value leaves the current marker in place.
        sharedViewModel.observeShowPointValue().observe(this, Observer {
            if(it != null) {
                newMarker?.remove()
                newMarker = mGoogleMap.addMarker(
                    MarkerOptions()
                        .position(it)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.history_moving_marker)))
            }
        })
    }
}
