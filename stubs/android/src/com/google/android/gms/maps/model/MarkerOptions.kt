// Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Play services maps (not on
// these machines): the settings a marker is added with (GoogleMap.addMarker).
package com.google.android.gms.maps.model

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var anchorU: Float = 0.5f
        private set
    var anchorV: Float = 1f
        private set

    fun position(latLng: LatLng): MarkerOptions { position = latLng; return this }

    fun title(title: String?): MarkerOptions { this.title = title; return this }

    fun snippet(snippet: String?): MarkerOptions { this.snippet = snippet; return this }

    fun icon(icon: BitmapDescriptor?): MarkerOptions { this.icon = icon; return this }

    fun anchor(u: Float, v: Float): MarkerOptions { anchorU = u; anchorV = v; return this }
}
