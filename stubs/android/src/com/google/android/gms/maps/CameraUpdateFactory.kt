// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play services maps (not on
// these machines): the camera changes the app asks for.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

object CameraUpdateFactory {

    @JvmStatic
    fun zoomIn(): CameraUpdate = CameraUpdate("zoomIn") { CameraPosition(it.target, it.zoom + 1f) }

    @JvmStatic
    fun zoomOut(): CameraUpdate = CameraUpdate("zoomOut") { CameraPosition(it.target, it.zoom - 1f) }

    /** A null target keeps the current one and changes the zoom only. */
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng?, zoom: Float): CameraUpdate =
        CameraUpdate("newLatLngZoom $latLng $zoom") { CameraPosition(latLng ?: it.target, zoom) }

    @JvmStatic
    fun newLatLng(latLng: LatLng?): CameraUpdate =
        CameraUpdate("newLatLng $latLng") { CameraPosition(latLng ?: it.target, it.zoom) }
}
