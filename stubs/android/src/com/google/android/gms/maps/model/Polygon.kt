// Stand-in for com.google.android.gms.maps.model.Polygon of Google Play services maps (not on these
// machines): an area held by a GoogleMap stand-in.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

class Polygon internal constructor(private val map: GoogleMap, options: PolygonOptions) {
    var points: List<LatLng> = options.points.toList()
    var strokeColor: Int = options.strokeColor
    var fillColor: Int = options.fillColor
    var isVisible: Boolean = true

    fun remove() {
        map.removePolygon(this)
    }
}
