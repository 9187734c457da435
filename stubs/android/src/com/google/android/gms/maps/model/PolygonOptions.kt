// Stand-in for com.google.android.gms.maps.model.PolygonOptions of Google Play services maps (not on
// these machines): the outline points and colours a polygon is added with.
package com.google.android.gms.maps.model

class PolygonOptions {
    private val pointsList = mutableListOf<LatLng>()
    val points: List<LatLng>
        get() = pointsList
    var strokeColor: Int = 0xff000000.toInt()
        private set
    var fillColor: Int = 0
        private set

    fun addAll(points: Iterable<LatLng>): PolygonOptions { pointsList.addAll(points); return this }

    fun strokeColor(color: Int): PolygonOptions { strokeColor = color; return this }

    fun fillColor(color: Int): PolygonOptions { fillColor = color; return this }
}
