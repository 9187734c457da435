// Replacement for com.google.maps.android.SphericalUtil of android-maps-utils (the served library
// links against the real Google Play services maps classes, which are replaced here): geometry on
// the earth's sphere. Only computeArea, which the app calls.
package com.google.maps.android

import com.google.android.gms.maps.model.LatLng
import kotlin.math.abs
import kotlin.math.sin

object SphericalUtil {

    private const val EARTH_RADIUS_M = 6371009.0

    /**
     * The area of a closed path on the earth, in square meters. It sums, over each edge, the
     * longitude step times (2 + sin lat1 + sin lat2), which is the area between the edge and the pole
     * line on the sphere (Chamberlain & Duquette); paths of fewer than three points have no area.
     */
    @JvmStatic
    fun computeArea(path: List<LatLng>): Double {
        if (path.size < 3) return 0.0
        var total = 0.0
        for (i in path.indices) {
            val a = path[i]
            val b = path[(i + 1) % path.size]
            var dLng = Math.toRadians(b.longitude - a.longitude)
            // Take the short way round across the antimeridian.
            if (dLng > Math.PI) dLng -= 2 * Math.PI
            if (dLng < -Math.PI) dLng += 2 * Math.PI
            total += dLng * (2 + sin(Math.toRadians(a.latitude)) + sin(Math.toRadians(b.latitude)))
        }
        return abs(total * EARTH_RADIUS_M * EARTH_RADIUS_M / 2.0)
    }
}
