// Stand-in for com.google.android.gms.maps.model.PolylineOptions of Google Play services maps (not
// on these machines): the points, width and colour a polyline is added with.
package com.google.android.gms.maps.model

class PolylineOptions {
    private val pointsList = mutableListOf<LatLng>()
    val points: List<LatLng>
        get() = pointsList
    var width: Float = 10f
        private set
    var color: Int = 0xff000000.toInt()
        private set

    fun add(vararg points: LatLng): PolylineOptions { pointsList.addAll(points); return this }

    fun width(width: Float): PolylineOptions { this.width = width; return this }

    fun color(color: Int): PolylineOptions { this.color = color; return this }
}
