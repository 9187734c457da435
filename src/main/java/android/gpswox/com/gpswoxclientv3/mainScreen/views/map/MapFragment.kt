/*
 * Shows tracked devices, geofences, points of interest and notification events on a Google map
 * held in a MapView, and turns taps into changes on a view model shared with the other fragments
 * of the activity. Control starts in onMapReady, which registers LiveData observers on the shared
 * model and on the fragment-scoped MapFragmentViewModel, then asks the shared model to fetch
 * geofences and devices. Observers draw each result as clustered markers, tail polylines, polygons
 * with text markers or plain markers. Map objects that must be shown or removed later are stored
 * in the fragment-scoped model. mGoogleMap is lateinit and set only in onMapReady, and
 * setObservers reads sharedViewModel, so onActivityCreated must have run before the map callback
 * arrives.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.map

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MapFragmentViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.geofences.FinalGeofence
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.gpswox.com.gpswoxclientv3.models.geofences.GeofenceWithText
import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.gpswox.com.gpswoxclientv3.utils.adapters.MapInfoViewAdapter
import android.gpswox.com.gpswoxclientv3.utils.helpers.LocationHelper
import android.gpswox.com.gpswoxclientv3.utils.map.MarkerObjectRender
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.clustering.ClusterManager
import kotlinx.android.synthetic.main.fragment_map.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import kotlin.math.floor

/**
 * Receives the map through OnMapReadyCallback, and uses OnMapClickListener so a tap on empty map
 * clears the current selection.
 */
class MapFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnMapClickListener {


    /**
     * Created on the first device-list emission and reused afterwards; it stays null until then,
     * which is why the icon-update observer reaches it with a safe call.
     */
    private var clusterManager: ClusterManager<Device>?=null
    /**
     * Set in onMapReady; setMapType does nothing while this is false.
     */
    private var isMapReady: Boolean = false
    /**
     * Assigned each time a notification marker is placed.
     */
    private var notificationMarkerPosition: LatLng? = null
    private lateinit var rootView: View
    lateinit var sharedViewModel: MainFragmentsSharedViewModel
    lateinit var mapFragmentViewModel: MapFragmentViewModel
    lateinit var mGoogleMap: GoogleMap
    private var mMapView: MapView? = null
    /**
     * The one marker for the selected notification event, tagged with its Event so the info-window
     * click handler can tell it apart from other markers.
     */
    private var notificationMarker: Marker? = null
    /**
     * Devices whose tails were drawn last; the next tail pass removes their polylines before
     * drawing new ones.
     */
    private var previousDevicesList = mutableListOf<Device>()
    /**
     * Generation counter for preparePolylineTails, read and written only on the main thread; each
     * pass captures its own value.
     */
    private var tailsRequest = 0

    companion object {
        fun newInstance(): MapFragment {
            return MapFragment()
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_map, container, false)
        mMapView = rootView.findViewById(R.id.mapView) as MapView
        // MapView lifecycle calls are forwarded by hand (pause, resume, destroy and low memory
        // from the fragment's own callbacks). The map needs onCreate and onResume before
        // getMapAsync can deliver a map.
        mMapView!!.onCreate(savedInstanceState)
        mMapView!!.onResume()
        mMapView!!.getMapAsync(this)
        setNavigationButtonsClicksListeners()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onPause() {
        mMapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mMapView?.onDestroy()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView?.onLowMemory()
    }

    /**
     * Each button forwards its own view id to the shared model, which decides what the id means.
     * The lambdas read sharedViewModel only when tapped, so setting them here, before
     * onActivityCreated assigns it, does not touch the lateinit early.
     */
    private fun setNavigationButtonsClicksListeners() {
        rootView.findViewById<FloatingActionButton>(R.id.fabMapType).setOnClickListener {
            sharedViewModel.setOnNavigationButtonClick(requireView().fabMapType.id)
        }

        rootView.findViewById<FloatingActionButton>(R.id.fabNavigationDrawer).setOnClickListener {
            sharedViewModel.setOnNavigationButtonClick(requireView().fabNavigationDrawer.id)
        }
        rootView.findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer).setOnClickListener {

            sharedViewModel.setOnNavigationButtonClick(requireView().fabNotificationsDrawer.id)
        }
    }

    /**
     * The shared model is scoped to the activity, so every fragment in it gets the same instance;
     * the map model is scoped to this fragment. activity!! throws if the fragment is not attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        sharedViewModel = ViewModelProviders.of(activity!!).get(MainFragmentsSharedViewModel::class.java)
        mapFragmentViewModel = ViewModelProviders.of(this).get(MapFragmentViewModel::class.java)
    }

    /**
     * googleMap!! throws if the map arrives as null. Observers are registered before fetchData, so
     * the fetch results reach code that draws them.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        isMapReady = true
        mGoogleMap = googleMap!!
        mGoogleMap.uiSettings.isCompassEnabled = false
        mGoogleMap.setOnMapClickListener(this)
        prepareMapControls(mGoogleMap)
        mGoogleMap.setInfoWindowAdapter(MapInfoViewAdapter(context))
        mGoogleMap.uiSettings.isMapToolbarEnabled = false
        // Markers tagged with an Event (the notification marker) get no directions button; any
        // other marker whose info window is tapped shows the button for its position.
        mGoogleMap.setOnInfoWindowClickListener { marker ->
            if (marker != null) {
                if (marker.tag !is Event) {
                    showDirectionButton(marker.position)
                }
            }
        }
        setObservers()
        fetchData()
    }

    /**
     * For a position of 54.68, 25.27 the URI is "geo:54.68,25.27?q=54.68,25.27?z=8". setPackage
     * limits the intent to the Google Maps app, and startActivity throws ActivityNotFoundException
     * if no activity handles it.
     */
    private fun openAddress(position: LatLng) {
        val gmmIntentUri = Uri.parse("geo:" + position.latitude + "," + position.longitude + "?q=" + position.latitude + "," + position.longitude + "?z=8")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    /**
     * The click listener is replaced on each call, so the button always opens the most recently
     * tapped position.
     */
    private fun showDirectionButton(position: LatLng) {
        rootView.findViewById<FloatingActionButton>(R.id.fabDirections).show()
        rootView.findViewById<FloatingActionButton>(R.id.fabDirections).setOnClickListener {
            openAddress(position)
        }
    }

    private fun fetchData() {
        sharedViewModel.fetchGeofences()
        sharedViewModel.fetchDevices()
    }

    /**
     * Clears everything tied to a selection. Setting the selected device to null also reaches the
     * selection observer, which hides the name card.
     */
    override fun onMapClick(point: LatLng) {
        hideNotificationMarker()
        sharedViewModel.showBottomNavigation(false)
        sharedViewModel.setSelectedDevice(null)
        sharedViewModel.setNotificationClick(null)
        hideDirectionsButton()
    }

    fun hideDirectionsButton() {
        rootView.findViewById<FloatingActionButton>(R.id.fabDirections).hide()
    }

    /**
     * All observers are bound to viewLifecycleOwner, so they stop when the view is destroyed. The
     * POI fetch is started only after its observer is registered.
     */
    private fun setObservers() {

        sharedViewModel.getMapType().observe(viewLifecycleOwner, Observer { mapType ->
            setMapType(mapType)
        })
        setNotificationClickObserver()
        setGeofencesObserver()
        setErrorMessageObserver()
        setGeofencesObserver()
        setGeofenceWithTextObserver()
        setGeofencesVisibilityObserver()
        setDevicesObserver()
        setMarkersObserver()
        setOnDeviceSelectObserver()
        setNotifButtonStateObserver()
        setPoisObserver()
        sharedViewModel.fetchUserPois()
    }

    /**
     * A null or empty POI list registers no status observer, so no POIs are drawn for it.
     */
    private fun setPoisObserver() {
        sharedViewModel.observePoisList().observe(viewLifecycleOwner, Observer { mapIconList ->
            if (mapIconList != null && mapIconList.size > 0) {
                setPoisStatusObserver(mapIconList)
            }
        })
    }

    /**
     * The status observer keeps the list it was given; each visibility change draws that list or
     * removes the stored markers.
     */
    private fun setPoisStatusObserver(mapIconList: List<MapIcon>) {
        sharedViewModel.observePoisStatus().observe(viewLifecycleOwner, Observer { visible ->
            if (visible) {
                showPois(mapIconList)
            } else {
                hidePois()
            }
        })
    }

    /**
     * After the markers are removed the stored list is emptied, so a later hide has nothing left
     * to remove.
     */
    private fun hidePois() {
        mapFragmentViewModel.getPoisMarkerList().forEach {
            it.remove()
        }
        mapFragmentViewModel.setPoisMarkersList(mutableListOf())
    }


    /**
     * Icons whose coordinates LocationHelper cannot turn into a LatLng are skipped. The stored
     * list is what hidePois later removes.
     */
    private fun showPois(mapIconList: List<MapIcon>) {
        val poiMarkers = mutableListOf<Marker>()
        mapIconList.forEach {
            val pos = LocationHelper.getLatLngFromCoordinates(it.coordinates)
            if (pos != null) {
                val marker = mGoogleMap.addMarker(
                        MarkerOptions()
                                .title(it.name)
                                .position(pos)
                                .icon(it.bitmapDescriptor)
                )
                poiMarkers.add(marker)
            }
        }
        mapFragmentViewModel.setPoisMarkersList(poiMarkers)
    }

    /**
     * The notifications button changes role with the bottom panel. While the panel is shown it
     * becomes a close button that clears the selected device and hides the panel; otherwise it
     * gets its notifications icon back and forwards its id, as in
     * setNavigationButtonsClicksListeners.
     */
    private fun setNotifButtonStateObserver() {
        sharedViewModel.observeBottomNavigationStatus().observe(viewLifecycleOwner, Observer { shown ->
            if (shown) {

                requireView().findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer).setImageResource(R.drawable.ic_close_black)
                requireView().findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer).setOnClickListener {
                    sharedViewModel.setSelectedDevice(null)
                    sharedViewModel.showBottomNavigation(false)
                }
                hideDirectionsButton()
            } else {
                hideMarkerName()
                requireView().findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer).setImageResource(R.drawable.ic_notifications_primary)
                requireView().findViewById<FloatingActionButton>(R.id.fabNotificationsDrawer).setOnClickListener {
                    sharedViewModel.setOnNavigationButtonClick(requireView().fabNotificationsDrawer.id)
                }
            }
        })
    }

    /**
     * A non-null device opens the bottom panel, shows its name and speed and moves the camera to
     * it at zoom 16; null only hides the name card.
     */
    private fun setOnDeviceSelectObserver() {
        sharedViewModel.observeSelectedDevice().observe(viewLifecycleOwner, Observer { dev ->
            hideDirectionsButton()
            if (dev != null) {
                Log.i("fdsfsdfdff", "setOnDeviceSelectObserver speed: ${dev.speed}")
                sharedViewModel.showBottomNavigation(true)
                showMarkerNameAndSpeed(dev.name, dev.speed, dev.unit_of_distance)
                val position = LatLng(dev.lat, dev.lng)
                zoomIn(position)
            } else {
                hideMarkerName()
            }
        })
    }

    /**
     * Each emission rebuilds the clusters: the manager is made once, gets a new renderer, loses
     * its old items, and is set again as camera-idle and marker-click listener so it can recluster
     * after camera moves and route marker taps to the cluster listeners below.
     */
    private fun setMarkersObserver() {

        sharedViewModel.observeDevicesListForMarkers().observe(viewLifecycleOwner, Observer { list ->

            if (clusterManager == null) {
                clusterManager = ClusterManager(context, mGoogleMap)
            } else {
                clusterManager!!.clearItems()
            }
            clusterManager!!.renderer = MarkerObjectRender(context, mGoogleMap, clusterManager!!)

            clusterManager!!.clearItems()
            mGoogleMap.setOnCameraIdleListener(clusterManager)
            mGoogleMap.setOnMarkerClickListener(clusterManager)
            // Only devices whose device_data.active equals 1 are kept; for A (active 1), B (active
            // 0) and C (no device_data) only A is clustered and gets a tail.
            val filteredList = list.filter {
                val deviceData = it.device_data

                val active = deviceData?.active
                active != null && active == 1
            }.toMutableList()


            preparePolylineTails(filteredList)
            // Arrow icons are ready at once; server icons reach the markers when they have loaded.
            mapFragmentViewModel.prepareDevicesForMarkers(filteredList)

            clusterManager!!.addItems(filteredList)
            clusterManager!!.cluster()

            clusterManager!!.setOnClusterClickListener {
                // The new zoom is floor(current + 1): from 11.4 it goes to floor(12.4) = 12,
                // animated over 300 ms. Returning true consumes the tap, so the map's default
                // marker handling does not run.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(it?.position, floor(mGoogleMap.cameraPosition.zoom + 1).toFloat()), 300, null)
                true
            }

            // Returning true here also suppresses default handling; the selection observer moves
            // the camera instead.
            clusterManager!!.setOnClusterItemClickListener { item ->
                sharedViewModel.setSelectedDevice(item)
                true
            }

        })

        // Each device whose image has loaded gets its marker icon replaced through the renderer;
        // if the renderer is not a MarkerObjectRender the cast gives null and nothing happens.
        mapFragmentViewModel.observeUpdatedMarkersWithImages().observe(viewLifecycleOwner, Observer { devices ->
            devices.forEach { (clusterManager?.renderer as? MarkerObjectRender)?.updateIcon(it) }
        })

        // Fresh data for the selected device moves the camera and the name card with it, but only
        // while a device with an id above 0 is selected.
        sharedViewModel.observeSelectedDeviceNewInfo().observe(viewLifecycleOwner, Observer { selectedDev ->
            val currentDev = sharedViewModel.observeSelectedDevice().value
            if (currentDev != null && currentDev.id > 0) {
                val position = LatLng(selectedDev.lat, selectedDev.lng)
                zoomIn(position)
                showMarkerNameAndSpeed(selectedDev.name, selectedDev.speed, selectedDev.unit_of_distance)
            }
        })

        // Swaps the device with the same id for the new object. For [A(1), B(2)] and an update B'
        // with id 2, minus gives [A] and plus gives [A, B']; if no id matches, firstOrNull gives
        // null, minus removes nothing and the update is appended.
        sharedViewModel.deviceActive.observe(viewLifecycleOwner, Observer { dev ->

            if (dev != null) {


                val currentList = sharedViewModel.observeDevicesListForMarkers().value

                if (currentList != null) {
                    val currentDevice = currentList.firstOrNull { it.id == dev.id }
                    sharedViewModel.setDevicesMarkersList(currentList.minus(currentDevice).plus(dev).filterNotNull().toMutableList())
                }
            }
        })
    }

    /**
     * A null or blank name leaves the card untouched. Speed is shown only when above 0 with a
     * non-blank unit: "km" uses the kph string and any other unit the mph string, so ("Truck", 42,
     * "km") shows "Truck (42 " plus the kph string and ")", while speed 0 shows only "Truck".
     */
    private fun showMarkerNameAndSpeed(name: String?, speed: Int?, unitOfDistance: String?) {
        if (name != null && !name.isNullOrBlank()) {
            if (speed != null && speed > 0 && unitOfDistance != null && unitOfDistance.isNotBlank()) {
                if (unitOfDistance == "km") {
                    requireView().findViewById<TextView>(R.id.tvMarkerName).text = "${name} (${speed} ${getString(R.string.kph)})"
                } else {
                    requireView().findViewById<TextView>(R.id.tvMarkerName).text = "${name} (${speed} ${getString(R.string.mph)})"

                }
            }
            else requireView().findViewById<TextView>(R.id.tvMarkerName).text = name



            requireView().findViewById<CardView>(R.id.cvMarkerNameContainer).visibility = View.VISIBLE
        }
    }


   /**
    * INVISIBLE hides the card but keeps its space in the layout.
    */
   public fun hideMarkerName() {
        requireView().findViewById<CardView>(R.id.cvMarkerNameContainer).visibility = View.INVISIBLE
    }


    /**
     * Builds tail PolylineOptions on a background thread, then adds the polylines on the main
     * thread, where the map must be used. Only devices with more than 2 tail points get a tail,
     * and points with a null lat or lng are skipped.
     */
    fun preparePolylineTails(devicesList: List<Device>) {

        val request = ++tailsRequest
        doAsync {
            devicesList.forEach { device ->
                if (device.tail.size > 2) {

                    val tailPositions = mutableListOf<LatLng>()

                    device.tail.forEach {
                        if (it.lat != null && it.lng != null) {

                            val lat = it.lat!!.toDouble()
                            val lng = it.lng!!.toDouble()

                            tailPositions.add(LatLng(lat, lng))
                        }
                    }

                    // Color.parseColor throws IllegalArgumentException for a string it does not
                    // know; a null tail_color falls back to green.
                    val polylineColor = device.device_data?.tail_color?.let { Color.parseColor(it) }
                            ?: Color.GREEN

                    val polyline = PolylineOptions().width(5f).color(polylineColor)

                    tailPositions.forEach {
                        polyline.add(it)
                    }
                    device.polylineOptions = polyline
                }
            }


            uiThread {
                // Tails built for an emission that a newer one has overtaken are not drawn; the
                // newer emission draws its own.
                if (request != tailsRequest) return@uiThread
                // Tails of the previous emission are removed here, on the main thread and just
                // before the new ones are added, so each device shows only its latest tail even
                // when emissions follow each other faster than the tails are built.
                if (previousDevicesList.size > 0) {
                    previousDevicesList.forEach {
                        it.polyline?.remove()
                    }
                    previousDevicesList.clear()
                }
                // The same Device objects are kept, so their polyline fields are what the next
                // pass removes.
                previousDevicesList.addAll(devicesList)
                devicesList.forEach {
                    if (it.polylineOptions != null) {
                        it.polyline = mGoogleMap.addPolyline(it.polylineOptions)
                        // New tails follow the current tails switch, and are visible when it has
                        // no value yet.
                        it.polyline?.isVisible = sharedViewModel.tailsStatus().value ?: true
                    }
                }
            }
        }
    }

    private fun setDevicesObserver() {
        sharedViewModel.getDevicesCallResult().observe(viewLifecycleOwner, Observer {
        })
    }

    /**
     * A geofence's polygon and its text marker are shown or hidden together; before any geofence
     * is drawn the stored list is null and nothing changes. The tails switch reaches only devices
     * in the current marker list.
     */
    private fun setGeofencesVisibilityObserver() {
        sharedViewModel.geofencesStatus().observe(viewLifecycleOwner, Observer { visible ->
            mapFragmentViewModel.getGeofencesFinalList()?.forEach {
                it.actualGeofence.isVisible = visible
                it.actualPolygonText.isVisible = visible
            }
        })

        sharedViewModel.tailsStatus().observe(viewLifecycleOwner, Observer { visible ->
            sharedViewModel.observeDevicesListForMarkers().value?.forEach { it.polyline?.isVisible = visible }
        })

    }

    /**
     * Only polygons with at least 3 points are drawn. Each text marker is tagged with its
     * GeofenceWithText, so tapping its info window shows the directions button. Visibility follows
     * the current geofences switch, and is on when it has no value. The stored list is the same
     * object that grows, so after the loop it holds every drawn geofence.
     */
    private fun setGeofenceWithTextObserver() {
        mapFragmentViewModel.getGeofencesWithText().observe(viewLifecycleOwner, Observer { list ->
            val finalGeofenceList = mutableListOf<FinalGeofence>()
            list.forEach {
                if (it.polygon.points.size > 2) {
                    val poly = mGoogleMap.addPolygon(it.polygon)
                    val marker = mGoogleMap.addMarker(it.markerAsText)
                    marker.tag = it
                    val finalGeofence = FinalGeofence(poly, marker)
                    if (sharedViewModel.geofencesStatus().value != null) {
                        finalGeofence.actualGeofence.isVisible = sharedViewModel.geofencesStatus().value!!
                        finalGeofence.actualPolygonText.isVisible = sharedViewModel.geofencesStatus().value!!
                    } else {
                        finalGeofence.actualGeofence.isVisible = true
                        finalGeofence.actualPolygonText.isVisible = true
                    }
                    finalGeofenceList.add(finalGeofence)
                    mapFragmentViewModel.setGeofencesList(finalGeofenceList)
                }
            }
        })
    }

    private fun setErrorMessageObserver() {
        sharedViewModel.errorMessage().observe(viewLifecycleOwner, Observer { message ->
            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Geofences are prepared only while the fragment-scoped final list is still null, i.e. before
     * any polygon has been drawn; after that each emission passes an empty list on. Only active
     * geofences (active equal to 1) with non-empty coordinates are used.
     */
    private fun setGeofencesObserver() {
        sharedViewModel.geofences().observe(viewLifecycleOwner, Observer { geofencesList ->
            val geofencesWithText = mutableListOf<GeofenceWithText>()
            geofencesList.forEach { geofence ->

                if (mapFragmentViewModel.getGeofencesFinalList() == null) {
                    if (geofence.coordinates != null && geofence.coordinates != "") {
                        if (geofence.active == 1) {
                            geofencesWithText.add(prepareGeofences(geofence))
                        }
                    }
                }

            }

            mapFragmentViewModel.setGeofencesWithTextList(geofencesWithText)
        })
    }

    /**
     * coordinates!! relies on the caller's null check. The points are parsed once and shared by
     * the label and the polygon.
     */
    private fun prepareGeofences(geofence: Geofence): GeofenceWithText {

        val coordinates = geofence.coordinates!!

        val points = LocationHelper.parseCoordinatesJson(coordinates)

        val markerAsText = LocationHelper.getPolygonTextMarkerOptions(geofence, points)

        val polygon = LocationHelper.getPolygonOptions(geofence, points)

        return GeofenceWithText(polygon, markerAsText)
    }

    /**
     * The previous notification marker is removed first, so at most one is on the map. Events with
     * a missing latitude or longitude, or with either exactly 0.0, get no marker.
     */
    private fun setNotificationClickObserver() {
        sharedViewModel.getSelectedEvent().observe(viewLifecycleOwner, Observer { notificationEvent ->
            hideDirectionsButton()
            hideNotificationMarker()
            if (notificationEvent != null) {
                val lat = notificationEvent.latitude?.toDouble()
                val lng = notificationEvent.longitude?.toDouble()
                val address = notificationEvent.name
                if (lat != null && lng != null && lat != 0.0 && lng != 0.0) {
                    val position = LatLng(lat, lng)
                    notificationMarkerPosition = position
                    val icon = BitmapDescriptorFactory.fromResource(R.drawable.test_marker)
                    notificationMarker = mGoogleMap.addMarker(MarkerOptions().position(position).title(address).snippet(address).icon(icon));
                    notificationMarker!!.tag = notificationEvent
                    zoomIn(notificationMarker!!)
                }
            }
        })
    }

    private fun hideNotificationMarker() {
        hideDirectionsButton()
        if (notificationMarker != null) {
            notificationMarker!!.hideInfoWindow()
            notificationMarker!!.remove()
        }
    }

    /**
     * Used for devices; zoom 16 is closer than the 10 used for notification markers.
     */
    private fun zoomIn(position: LatLng) {
        val update = CameraUpdateFactory.newLatLngZoom(position, 16f)
        mGoogleMap.animateCamera(update)
    }

    /**
     * The info window is shown when the animation ends or is cancelled, e.g. by another camera
     * move, so it appears either way.
     */
    private fun zoomIn(marker: Marker) {
        val update = CameraUpdateFactory.newLatLngZoom(marker.position, 10f)
        mGoogleMap.animateCamera(update, object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                marker.showInfoWindow()
                hideDirectionsButton()
            }

            override fun onCancel() {
                marker.showInfoWindow()
                hideDirectionsButton()
            }
        })
    }

    private fun zoomOut(position: LatLng) {
        val update = CameraUpdateFactory.newLatLngZoom(position, 15f)
        mGoogleMap.animateCamera(update)
    }

    /**
     * Each button steps the zoom by one level.
     */
    private fun prepareMapControls(googleMap: GoogleMap) {
        requireView().fabPlus.setOnClickListener {
            googleMap.animateCamera(CameraUpdateFactory.zoomIn())
        }

        requireView().fabMinus.setOnClickListener {
            googleMap.animateCamera(CameraUpdateFactory.zoomOut())
        }
    }

    /**
     * Code 1 gives the normal map with its custom style, 2 hybrid, 3 satellite, 4 terrain and 5
     * the normal map with the dark style; null or any other value leaves the map unchanged.
     * context!! throws if the fragment is detached.
     */
    private fun setMapType(mapType: Int?) {
        if (isMapReady) {
            when (mapType) {
                1 -> {
                    mGoogleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                    mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context!!, R.raw.normal_map_style));
                }
                3 -> {
                    mGoogleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
                }
                4 -> {
                    mGoogleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
                }
                2 -> {
                    mGoogleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
                }
                5 -> {
                    mGoogleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                    mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context!!, R.raw.dark_map_style));
                }
            }
        }
    }


}
