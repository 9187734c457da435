// Stand-in for com.google.android.gms.maps.model.Polyline of Google Play services maps (not on these
// machines): a line held by a GoogleMap stand-in.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Polyline internal constructor(private val map: GoogleMap, options: PolylineOptions) {
    var points: List<LatLng> = options.points.toList()
    var width: Float = options.width
    var color: Int = options.color
    var isVisible: Boolean = true

    fun remove() {
        map.removePolyline(this)
    }
}
