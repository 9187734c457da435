/*
 * Draws a device's history route on a Google map and lets the user replay it with a moving marker.
 * For each timeline segment in the shared view model, the code draws a polyline, compass arrows
 * and a status marker whose icon is downloaded. The MapView is created in onCreateView and the map
 * arrives later through onMapReady. Observers are attached only once both onMapReady and
 * onActivityCreated have run, and whichever comes second posts setObservers after a short delay.
 * Timeline data builds the drawing and wires the play, pause, stop and speed buttons, while a
 * selected route item moves the camera to its status marker.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.map

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.gpswox.com.gpswoxclientv3.models.history.Item
import android.gpswox.com.gpswoxclientv3.models.history.ItemX
import android.gpswox.com.gpswoxclientv3.utils.map.IconHelper
import android.gpswox.com.gpswoxclientv3.utils.map.MarkerAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton

import net.alexandroid.shpref.ShPref

class HistoryMapFragment : Fragment(), OnMapReadyCallback {
    /**
     * Set only when onActivityCreated runs before the map exists, so that onMapReady knows it must
     * start the observers itself.
     */
    private var isActivityCreated = false
    private lateinit var mGoogleMap: GoogleMap
    private lateinit var mMapView: MapView
    private lateinit var rootView: View
    /**
     * Read once when the fragment is constructed, defaulting to "kph", and appended to every speed
     * shown during playback.
     */
    val speedUnit: String = ShPref.getString("speed_unit_selected", "kph")
    /**
     * Filled asynchronously as status icons finish loading, so its order follows download
     * completion rather than segment order; each marker carries its Item as tag for lookup by
     * rawTime.
     */
    private val statusMarkersOnMapList: MutableList<Marker> = mutableListOf()

    /**
     * Keeps each route point together with its source ItemX, so that one playback index both moves
     * the marker and updates the info text.
     */
    data class AllMarkersAnimationItem(
        val position: LatLng,
        val item: ItemX
    )

    /**
     * Resolved through the activity, so the fragment must be attached on first access or
     * activity!! throws; other users of the same activity get the same instance.
     */
    private val sharedViewModel: HistoryDetailsViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HistoryDetailsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_history_map, container, false)
        mMapView = rootView.findViewById(R.id.mapView)
        // The MapView needs the fragment's lifecycle forwarded to it, starting with onCreate and
        // the saved state.
        mMapView.onCreate(savedInstanceState)
        // The MapView is resumed here directly, so the map starts rendering as soon as the view
        // exists; onPause, onResume and onDestroyView below pass the fragment's own lifecycle on.
        mMapView.onResume()

        // The result arrives later in onMapReady; nothing that touches mGoogleMap may run before
        // then.
        mMapView.getMapAsync(this)

        // The zoom buttons are wired now, but their clicks use mGoogleMap, which is only assigned
        // in onMapReady.
        setMapControls()

        return rootView
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        mMapView.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mMapView.onDestroy()
        super.onDestroyView()
    }

    /**
     * Covers the case where the map was ready first; otherwise the flag hands the job to
     * onMapReady, so setObservers runs once whichever order the two callbacks arrive in.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (::mGoogleMap.isInitialized) {
            Handler().postDelayed({
                setObservers()
            }, 200L)
        } else isActivityCreated = true
    }

    /**
     * A null map is ignored, leaving mGoogleMap uninitialised and the observers unattached.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            mGoogleMap = googleMap
            if (isActivityCreated) {
                Handler().postDelayed({
                    setObservers()
                }, 100L)
            }
        }
    }

    private fun setMapControls() {
        rootView.findViewById<FloatingActionButton>(R.id.fabPlus)
            .setOnClickListener { mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn()) }
        rootView.findViewById<FloatingActionButton>(R.id.fabMinus)
            .setOnClickListener { mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut()) }
    }

    /**
     * Both observers are bound to the view lifecycle, so updates stop when the view is destroyed,
     * and null values are skipped.
     */
    private fun setObservers() {
        sharedViewModel.observeItemsForTimeline().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                prepareMarkersAndPolys(it)
            }
        })

        sharedViewModel.observeSelectedRouteItem().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                zoomToSelectedRouteItem(it)
            }
        })
    }

    /**
     * Called once per segment with a growing list of points, so the play, pause, stop and speed
     * listeners left in place after the loop cover the points of every segment. The camera zooms
     * to each segment's last point, and the final zoom targets the last point of the last segment.
     */
    private fun prepareMarkersAndPolys(itemsList: List<Item>) {
        val allMarkersPositions: MutableList<AllMarkersAnimationItem> = mutableListOf()

        itemsList.forEach { polyItem ->
            polyItem.items.firstOrNull()?.let { statusMarker ->
                addStatusMarker(status = polyItem, statusMarker = statusMarker)
            }
            val polylineOptions = PolylineOptions().apply {
                color(getColor(R.color.primary))
                width(8f)
            }

            for (i in polyItem.items.indices) {
                val location = LatLng(
                    polyItem.items[i].lat.toDouble(),
                    polyItem.items[i].lng.toDouble()
                )
                polylineOptions.add(location)
                allMarkersPositions.add(AllMarkersAnimationItem(position = location, item = polyItem.items[i]))
                // Arrows go on indices 5, 10, 15 and so on; for example, a 12-point segment gets
                // arrows at 5 and 10.
                if (i > 0 && i % 5 == 0) addDirectionArrow(location, polyItem.items[i])
                if (i == polyItem.items.size - 1) zoomTo(10.0f, location)
            }
            prepareMarkerAnimationsControls(allMarkersPositions)
            mGoogleMap.addPolyline(polylineOptions)
        }
    }

    /**
     * These locals are captured by the runnable and the four button listeners and form their only
     * shared playback state.
     */
    private fun prepareMarkerAnimationsControls(animationItem: List<AllMarkersAnimationItem>) {
        var index = 0
        var animDuration = 2000

        val positions: List<LatLng> = animationItem.map { it.position }
        var firstPosition = positions.firstOrNull()
        var marker: Marker? = null
        var animationCycleStarted = false

        val handler = Handler(Looper.getMainLooper())

        // main animation handler
        val animHandler: Runnable = object : Runnable {
            // Each run animates to positions[index] over animDuration ms, shows that point's time
            // and speed, and re-posts itself after the same duration, so each leg finishes before
            // the next starts; once index passes the end it stops, leaving play disabled until
            // pause or stop.
            override fun run() {
                if (positions.size > index) {
                    // The marker is always created by the play listener before this runnable is
                    // posted.
                    MarkerAnimator.animateMarkerTo(marker!!, positions[index], animDuration)
                    updateText(animationItem[index].item)
                    index++
                    handler.postDelayed(this, animDuration.toLong())
                } else handler.removeCallbacks(this)
            }
        }

        // start
        rootView.findViewById<FloatingActionButton>(R.id.fabPlay).setOnClickListener {
            // Play replaces any old marker with a new one at firstPosition and resumes from the
            // current index. For example, after a pause with index 7, the marker reappears at
            // positions[7] and continues toward the following points.
            if (positions.isNotEmpty() && firstPosition != null) {
                marker?.remove()
                marker = mGoogleMap.addMarker(
                    MarkerOptions().icon(
                        BitmapDescriptorFactory.fromResource(
                            R.drawable.history_moving_marker
                        )
                    ).position(firstPosition!!)
                )
                handler.post(animHandler)
                rootView.findViewById<LinearLayout>(R.id.llInfoContainer).visibility = View.VISIBLE
                rootView.findViewById<FloatingActionButton>(R.id.fabPlay).isEnabled = false
                animationCycleStarted = true
            }
        }

        // pause
        rootView.findViewById<FloatingActionButton>(R.id.fabPause).setOnClickListener {
            // Pause only acts while playback is running; index is kept, so play resumes rather
            // than restarts.
            if (animationCycleStarted) {
                // Remembers the point the paused animation was heading to (the last point once
                // playback has ended); stop below resets this to the first point along with the index.
                firstPosition = positions.getOrElse(index) { positions.last() }
                handler.removeCallbacks(animHandler)
                rootView.findViewById<FloatingActionButton>(R.id.fabPlay).isEnabled = true
                animationCycleStarted = false
            }
        }
        // stop
        rootView.findViewById<FloatingActionButton>(R.id.fabStop).setOnClickListener {
            if (animationCycleStarted) {
                // Safe to index here because playback only starts when positions is not empty.
                firstPosition = positions[0]
                handler.removeCallbacks(animHandler)
                marker?.remove()
                index = 0
                rootView.findViewById<LinearLayout>(R.id.llInfoContainer).visibility = View.GONE
                rootView.findViewById<FloatingActionButton>(R.id.fabPlay).isEnabled = true
                rootView.findViewById<FloatingActionButton>(R.id.fabSpeed).isEnabled = true
                // Stop also undoes any speed-up and re-enables the speed button.
                animDuration = 2000
                animationCycleStarted = false
            }
        }

        // speed up
        rootView.findViewById<FloatingActionButton>(R.id.fabSpeed).setOnClickListener {
            if (animationCycleStarted) {
                // Each click shortens every later leg by 100 ms. Ten clicks take it from 2000 to
                // 1000, and the next click disables the button until stop re-enables it. The leg
                // already posted keeps its old delay.
                if (animDuration > 1000) animDuration -= 100
                else rootView.findViewById<FloatingActionButton>(R.id.fabSpeed).isEnabled = false
            }
        }
    }

    /**
     * Shows the raw deviceTime string and the speed with the unit read at construction, for
     * example "42 kph".
     */
    private fun updateText(item: ItemX) {
        rootView.findViewById<TextView>(R.id.tvDeviceMomentDateTime).text = item.deviceTime
        val speed = "${item.speed} $speedUnit"
        rootView.findViewById<TextView>(R.id.tvDeviceMomentSpeed).text = speed
    }

    private fun addDirectionArrow(position: LatLng, geoInfo: ItemX) {
        // Points without a course get no arrow; the course is used as the rotation of the compass
        // icon.
        if (geoInfo.course.isNotEmpty()) {
            mGoogleMap.addMarker(
                MarkerOptions().icon(
                    BitmapDescriptorFactory.fromBitmap(
                        IconHelper.getBitmapFromVectorDrawable(
                            context!!,
                            R.drawable.compass_small_sec, geoInfo.course.toFloat()
                        )
                    )
                ).position(position)
            )
        }
    }

    /**
     * prepare status Image URL and Marker
     */
    private fun addStatusMarker(status: Item, statusMarker: ItemX) {
        // Get an image
        val statusImage = status.images.firstOrNull { image ->
            image.id == status.status
        }
        // Only an image whose id equals the segment's status is used; with no match, no marker is
        // added, and zoomToSelectedRouteItem falls back to the segment's first point.
        statusImage?.let {
            val imageUrlString = it.value
            val statusImageUrlUri: Uri = Uri.parse(imageUrlString)
            // Glide loads the icon as a 76x76 bitmap, and the marker is only added when it is
            // ready, possibly after other segments' markers.
            Glide.with(context!!)
                .asBitmap()
                .load(statusImageUrlUri)
                .into(object : CustomTarget<Bitmap?>(76, 76) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        val newStatusMarker = mGoogleMap.addMarker(
                            MarkerOptions().icon(
                                BitmapDescriptorFactory.fromBitmap(resource)
                            )
                                .position(LatLng(statusMarker.lat.toDouble(), statusMarker.lng.toDouble()))
                                .title(statusMarker.deviceTime)
                        )
                        // attach Status item object to associate it with the markers for zooming
                        newStatusMarker.tag = status
                        // add status marker to list for futher iteration and search
                        statusMarkersOnMapList.add(newStatusMarker)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // this is called when imageView is cleared on lifecycle call or for
                        // some other reason.
                        // if you are referencing the bitmap somewhere else too other than this imageView
                        // clear it here as you can no longer have the bitmap
                    }
                })
        }
    }

    /**
     * On status button click zoom to marker
     */
    private fun zoomToSelectedRouteItem(selectedItem: Item) {
        /*Search selected item in the list of added markers for further zooming to
            * marker position*/
        val zoomMarker = statusMarkersOnMapList.firstOrNull { marker ->
            val markerItem = marker.tag as Item
            // The cast holds because only addStatusMarker adds to this list, always tagging with
            // an Item.
            markerItem.rawTime == selectedItem.rawTime
        }
        // Status markers appear only once their images have loaded, so on a map that has just
        // opened the segment's first point stands in for its marker.
        val position = zoomMarker?.position
            ?: selectedItem.items.firstOrNull()?.let { LatLng(it.lat.toDouble(), it.lng.toDouble()) }
        // With neither a marker nor any points, nothing happens and the selection is left as it
        // is.
        if (position != null) {
            zoomTo(15f, position)
            // Resetting the selection to null lets the same item be chosen again, and the observer
            // ignores the null.
            sharedViewModel.selectedRouteItem(null)
        }
    }

    private fun zoomTo(zoomLevel: Float, position: LatLng) {
        mGoogleMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                position,
                zoomLevel
            )
        )
    }

    /**
     * Resolves a colour resource through the context, so it may only be called while the fragment
     * is attached.
     */
    private fun getColor(color: Int): Int {
        return ContextCompat.getColor(context!!, color)
    }
}
