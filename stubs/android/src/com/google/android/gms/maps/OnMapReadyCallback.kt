// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services maps (not on
// these machines): receives the map from MapView.getMapAsync.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    /**
     * Nullable in this stub; the real callback is always given a map.
     */
    fun onMapReady(googleMap: GoogleMap?)
}
