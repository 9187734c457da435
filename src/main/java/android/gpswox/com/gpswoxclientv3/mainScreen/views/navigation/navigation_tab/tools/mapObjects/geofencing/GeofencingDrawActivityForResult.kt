/*
 * Lets the user outline a polygon geofence on a Google map and returns its vertices as JSON to the
 * calling screen. Once the map is ready, an existing geofence passed as a JSON extra is parsed,
 * and its colour and vertices are loaded into the shared marker and coordinate lists and drawn.
 * After that, map taps append vertices and the undo button drops the last one. Every change
 * redraws the single polygon, which appears, together with the save button, only at three or more
 * vertices. Save finishes with RESULT_OK and the Gson-serialized coordinate list; exit, a null map
 * or a null intent finishes with RESULT_CANCELED.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing

import android.app.Activity
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.gpswox.com.gpswoxclientv3.utils.helpers.LocationHelper
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class GeofencingDrawActivityForResult : AppCompatActivity(), OnMapReadyCallback {
    private lateinit var mMapView: MapView
    private lateinit var mGoogleMap: GoogleMap
    /**
     * Colour string read by Color.parseColor in drawPolygon; it is set in checkIntentExtras before
     * any drawing can happen.
     */
    private lateinit var primaryColor: String
    /**
     * The one polygon currently on the map; it stays uninitialized until three vertices exist,
     * hence the isInitialized check before removal.
     */
    private lateinit var polygon : Polygon

    /**
     * Parallel to coordinatesList: a vertex loaded or tapped gets one marker at the same index, so
     * undo can pop the last of each.
     */
    private val markersList: ArrayList<Marker> = ArrayList<Marker>()
    private val coordinatesList: ArrayList<LatLng> = ArrayList<LatLng>()

    companion object {
        const val KEY_EXISTING_GEOFENCE = "key_existing_geofence"
        const val KEY_COORDINATES = "key_coordinates"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geofencing_draw_for_result)

        mMapView = findViewById<MapView>(R.id.mapView)
        // MapView needs the host activity's lifecycle calls forwarded to it, as onResume, onPause
        // and onDestroy do below.
        mMapView.onCreate(savedInstanceState)
        mMapView.onResume()
        mMapView.getMapAsync(this)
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

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * A null map cancels the screen, since nothing can be drawn.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.let {
            mGoogleMap = it
            if (intent != null) {
                checkIntentExtras(intent)
            } else {
                cancelResult()
            }
        } ?: run {
            cancelResult()
        }
    }

    private fun checkIntentExtras(intent: Intent) {
        val extraGeofence = intent.getStringExtra(KEY_EXISTING_GEOFENCE)

        // Integer.toHexString of an opaque colour such as 0xFF2196F3 gives "ff2196f3", so the
        // string becomes "#ff2196f3", which parseColor reads as AARRGGBB.
        primaryColor = "#" + Integer.toHexString(ContextCompat.getColor(this,
            R.color.primary
        ))
        extraGeofence?.let {
            // An empty extra is treated like no geofence, leaving an empty map to draw on.
            if (it != "") {
                val geofence = Gson().fromJson(it, Geofence::class.java)

                if (geofence.polygonColor.isNullOrBlank().not()) {
                    primaryColor = geofence.polygonColor!!
                }

                geofence.coordinates?.let { coordinates ->
                    if (coordinates.isNullOrEmpty().not()) {
                        // The coordinates field is itself a JSON string; the TypeToken keeps the
                        // generic List<LatLng> type so Gson builds LatLng elements.
                        val typeGeofencesList = object : TypeToken<List<LatLng>>() {}.type
                        val polygonCoordinates = Gson().fromJson<List<LatLng>>(
                            geofence.coordinates,
                            typeGeofencesList
                        )

                        // Drawn from the parsed list before coordinatesList is filled;
                        // toMutableList copies it to fit drawPolygon's parameter type.
                        drawPolygon(polygonCoordinates.toMutableList())
                        coordinatesList.addAll(polygonCoordinates)

                        polygonCoordinates.forEach { coordinate ->
                            drawMarkers(coordinate)
                        }

                        // Centres the camera at zoom 6 on the point LocationHelper computes from
                        // the loaded vertices.
                        zoomToPoint(LocationHelper.getLatLngCenterPoint(coordinatesList), 6F)
                    }
                }
            }
        }

        // Tap and button listeners are registered whether or not a geofence was loaded.
        setMapListeners()
        setListeners()
    }

    private fun zoomToPoint(latLngCenterPoint: LatLng, zoomLevel: Float) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngCenterPoint, zoomLevel))
    }

    private fun setListeners() {
        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            cancelResult()
        }

        findViewById<FloatingActionButton>(R.id.fabSave).setOnClickListener {
            val gson = GsonBuilder().create()
            val geofenceCoordinatesJson = gson.toJson(coordinatesList)

            // Reuses the launching intent, so the result also carries its original extras, such as
            // KEY_EXISTING_GEOFENCE.
            val returnIntent = intent

            returnIntent.putExtra(KEY_COORDINATES, geofenceCoordinatesJson)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }

        findViewById<FloatingActionButton>(R.id.fabUndo).setOnClickListener {
            reverseByOne()
        }
    }

    /**
     * Example: with 3 vertices, undo leaves 2, and drawPolygon then removes the polygon, hides
     * save and asks for 3 points; at 0 vertices only the undo button is hidden.
     */
    private fun reverseByOne() {
        if (markersList.size > 0) {
            val removingMarker = markersList.last()
            removingMarker.remove()
            markersList.remove(removingMarker)
        }

        if (coordinatesList.size > 0) {
            val removingCoordinate = coordinatesList.last()
            coordinatesList.remove(removingCoordinate)

            if (coordinatesList.size > 0) {
                findViewById<FloatingActionButton>(R.id.fabUndo).show()
                drawPolygon(coordinatesList)
            } else {
                findViewById<FloatingActionButton>(R.id.fabUndo).hide()
            }
        }


    }

    private fun setMapListeners() {
        // Each tap adds a marker and a vertex in the same order, then redraws with the new vertex.
        mGoogleMap.setOnMapClickListener {
            drawMarkers(it)
            coordinatesList.add(it)
            drawPolygon(coordinatesList)
            findViewById<FloatingActionButton>(R.id.fabUndo).show()
        }
    }

    private fun drawPolygon(coordinates: MutableList<LatLng>) {
        // Removing first keeps at most one polygon on the map across redraws.
        if (this::polygon.isInitialized) {
            polygon.remove()
        }
        if (coordinates.size > 2) {
            val color = Color.parseColor(primaryColor)
            // Semi-transparent fill in the same colour as the outline
            val fillColor = Color.argb(120, color shr 16 and 0xFF, color shr 8 and 0xFF, color and 0xFF)

            // For "#ff2196f3" the outline is opaque and the fill is argb(120, 0x21, 0x96, 0xF3),
            // so the fill alpha is fixed at 120 whatever the outline's alpha.
            polygon = mGoogleMap.addPolygon(
                PolygonOptions()
                    .addAll(coordinates)
                    .strokeColor(color)
                    .fillColor(fillColor)
            )

            findViewById<TextView>(R.id.tvStatus).text = "Now you can save Geofence"
            findViewById<FloatingActionButton>(R.id.fabSave).show()
        } else {
            findViewById<FloatingActionButton>(R.id.fabSave).hide()
            findViewById<TextView>(R.id.tvStatus).text = "Select at least 3 points"
        }
    }

    private fun drawMarkers(coordinate: LatLng) {
        val marker = mGoogleMap.addMarker(MarkerOptions().position(coordinate).icon(BitmapDescriptorFactory.fromResource(R.drawable.history_moving_marker)))
        markersList.add(marker)
    }

    private fun cancelResult() {
        // The cancel result carries an empty intent with no coordinates.
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

}
