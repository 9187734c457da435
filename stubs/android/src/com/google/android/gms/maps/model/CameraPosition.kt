// Stand-in for com.google.android.gms.maps.model.CameraPosition of Google Play services maps (not
// on these machines): where the camera looks (target) and how close (zoom, 2..21).
package com.google.android.gms.maps.model

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float) {
    override fun toString(): String = "target=(${target.latitude},${target.longitude}) zoom=$zoom"
}
