// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps, which draws
// through a host program these machines lack. This map draws nothing: it keeps the markers,
// polylines, polygons, the camera, the map type/style and the listeners as state. For tests and the
// device stand-in it can tell that state as text (describe) and act out a tap on the map, on a
// marker or on an info window (performMapClick, performMarkerClick, performInfoWindowClick).
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import java.lang.ref.WeakReference

class GoogleMap internal constructor(val mapView: MapView?) {

    companion object {
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4

        private const val MIN_ZOOM = 2f
        private const val MAX_ZOOM = 21f

        private val created = mutableListOf<WeakReference<GoogleMap>>()

        /** For tests and the device stand-in: the maps made so far that are still in memory, oldest first. */
        @JvmStatic
        fun liveMaps(): List<GoogleMap> = synchronized(created) { created.mapNotNull { it.get() } }
    }

    init {
        synchronized(created) {
            created.removeAll { it.get() == null }
            created.add(WeakReference(this))
        }
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker?): View?
        fun getInfoContents(marker: Marker?): View?
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val markersList = mutableListOf<Marker>()
    private val polylinesList = mutableListOf<Polyline>()
    private val polygonsList = mutableListOf<Polygon>()

    val markers: List<Marker>
        get() = markersList.toList()
    val polylines: List<Polyline>
        get() = polylinesList.toList()
    val polygons: List<Polygon>
        get() = polygonsList.toList()

    val uiSettings = UiSettings()

    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM)
        private set

    var mapType: Int = MAP_TYPE_NORMAL

    var mapStyle: MapStyleOptions? = null
        private set

    var infoWindowAdapter: InfoWindowAdapter? = null
        private set
    private var mapClickListener: OnMapClickListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var infoWindowClickListener: OnInfoWindowClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null

    fun addMarker(options: MarkerOptions?): Marker {
        val marker = Marker(this, options ?: MarkerOptions())
        markersList.add(marker)
        return marker
    }

    fun addPolyline(options: PolylineOptions?): Polyline {
        val polyline = Polyline(this, options ?: PolylineOptions())
        polylinesList.add(polyline)
        return polyline
    }

    fun addPolygon(options: PolygonOptions?): Polygon {
        val polygon = Polygon(this, options ?: PolygonOptions())
        polygonsList.add(polygon)
        return polygon
    }

    internal fun removeMarker(marker: Marker) {
        markersList.remove(marker)
    }

    internal fun removePolyline(polyline: Polyline) {
        polylinesList.remove(polyline)
    }

    internal fun removePolygon(polygon: Polygon) {
        polygonsList.remove(polygon)
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    fun setMapStyle(style: MapStyleOptions?): Boolean {
        mapStyle = style
        // Always true; the real map returns false when the style cannot be applied.
        return true
    }

    fun animateCamera(update: CameraUpdate) {
        animateCamera(update, null)
    }

    fun animateCamera(update: CameraUpdate, callback: CancelableCallback?) {
        applyCamera(update)
        // There is no animation to watch: it ends on the next turn of the main thread.
        mainHandler.post {
            // onCancel is never called here; the real map calls it when another camera move
            // interrupts the animation.
            callback?.onFinish()
            cameraIdleListener?.onCameraIdle()
        }
    }

    /**
     * The duration is ignored and the camera moves at once, unlike the real map, which animates
     * over it.
     */
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        animateCamera(update, callback)
    }

    private fun applyCamera(update: CameraUpdate) {
        val next = update.apply(cameraPosition)
        cameraPosition = CameraPosition(next.target, next.zoom.coerceIn(MIN_ZOOM, MAX_ZOOM))
    }

    // ---- acting out the user, for tests and the device stand-in ----

    /** A tap on the map where no marker is. */
    fun performMapClick(latLng: LatLng) {
        mapClickListener?.onMapClick(latLng)
    }

    /**
     * A tap on a marker. If no listener consumes it, the map does what a map does by default: it
     * centres the camera on the marker and opens its info window. Returns whether it was consumed.
     */
    fun performMarkerClick(marker: Marker): Boolean {
        if (!markersList.contains(marker)) return false
        val consumed = markerClickListener?.onMarkerClick(marker) ?: false
        if (!consumed) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.position))
            marker.showInfoWindow()
        }
        return consumed
    }

    /** A tap on the first visible marker with this title; false when there is none. */
    fun performMarkerClick(title: String): Boolean {
        val marker = markersList.firstOrNull { it.isVisible && it.title == title } ?: return false
        return performMarkerClick(marker)
    }

    /** A tap on the open info window of a marker. */
    fun performInfoWindowClick(marker: Marker) {
        infoWindowClickListener?.onInfoWindowClick(marker)
    }

    /** Everything the map holds, one item a line. */
    fun describe(): String {
        val sb = StringBuilder()
        val camera = cameraPosition
        sb.append("camera: ").append(point(camera.target)).append(" zoom ").append(camera.zoom).append('\n')
        sb.append("type: ").append(typeName(mapType))
        if (mapStyle != null) sb.append(" (styled)")
        sb.append('\n')
        sb.append("markers: ").append(markersList.size).append('\n')
        markersList.forEach { m ->
            sb.append("  marker \"").append(m.title ?: "").append("\" at ").append(point(m.position))
            m.snippet?.let { sb.append(" snippet \"").append(it).append('"') }
            if (!m.isVisible) sb.append(" hidden")
            if (m.isInfoWindowShown) sb.append(" info-window-open")
            m.tag?.let { sb.append(" tag ").append(it.javaClass.simpleName) }
            m.icon?.let { sb.append(" icon ").append(it.description) }
            sb.append('\n')
        }
        sb.append("polylines: ").append(polylinesList.size).append('\n')
        polylinesList.forEach { p ->
            sb.append("  polyline ").append(p.points.size).append(" points")
            p.points.firstOrNull()?.let { sb.append(" from ").append(point(it)) }
            p.points.lastOrNull()?.let { sb.append(" to ").append(point(it)) }
            sb.append(" color ").append(color(p.color)).append(" width ").append(p.width)
            if (!p.isVisible) sb.append(" hidden")
            sb.append('\n')
        }
        sb.append("polygons: ").append(polygonsList.size).append('\n')
        polygonsList.forEach { p ->
            sb.append("  polygon ").append(p.points.size).append(" points")
            sb.append(" stroke ").append(color(p.strokeColor)).append(" fill ").append(color(p.fillColor))
            if (!p.isVisible) sb.append(" hidden")
            sb.append('\n')
        }
        return sb.toString()
    }

    private fun point(p: LatLng) = "(%.5f, %.5f)".format(java.util.Locale.US, p.latitude, p.longitude)

    private fun color(c: Int) = "#%08X".format(c)

    private fun typeName(type: Int) = when (type) {
        MAP_TYPE_NONE -> "none"
        MAP_TYPE_NORMAL -> "normal"
        MAP_TYPE_SATELLITE -> "satellite"
        MAP_TYPE_TERRAIN -> "terrain"
        MAP_TYPE_HYBRID -> "hybrid"
        else -> type.toString()
    }
}
