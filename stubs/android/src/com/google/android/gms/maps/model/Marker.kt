// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps (not on these
// machines): a marker held by a GoogleMap stand-in. It keeps its state; showInfoWindow builds the
// info window through the map's InfoWindowAdapter, so that view can be inspected.
package com.google.android.gms.maps.model

import android.view.View
import com.google.android.gms.maps.GoogleMap

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    /**
     * A missing position gives (0,0) here; the real addMarker throws instead.
     */
    var position: LatLng = options.position ?: LatLng(0.0, 0.0)
    var title: String? = options.title
    var snippet: String? = options.snippet
    var icon: BitmapDescriptor? = options.icon
    var isVisible: Boolean = true
    var tag: Any? = null
    val anchorU: Float = options.anchorU
    val anchorV: Float = options.anchorV

    var isInfoWindowShown: Boolean = false
        private set

    /** The view that the InfoWindowAdapter gave for the open info window (null: default window). */
    var infoWindowView: View? = null
        private set

    val isRemoved: Boolean
        get() = !map.markers.contains(this)

    fun remove() {
        hideInfoWindow()
        map.removeMarker(this)
    }

    fun showInfoWindow() {
        if (isRemoved) return
        map.markers.filter { it !== this }.forEach { it.hideInfoWindow() }
        val adapter = map.infoWindowAdapter
        infoWindowView = adapter?.getInfoWindow(this) ?: adapter?.getInfoContents(this)
        isInfoWindowShown = true
    }

    fun hideInfoWindow() {
        isInfoWindowShown = false
        infoWindowView = null
    }

    override fun toString(): String = "Marker(title=$title, position=(${position.latitude},${position.longitude}))"
}
