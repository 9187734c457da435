/*
 * Moves a map marker from where it is to a new position over durationMs milliseconds. The start
 * position is read once, when the call is made.
 */
package android.gpswox.com.gpswoxclientv3.utils.map

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

/**
 * Moves a marker smoothly along the straight line to a new position.
 */
object MarkerAnimator {

    fun animateMarkerTo(marker: Marker, position: LatLng, durationMs: Int) {
        val start = marker.position
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = durationMs.toLong()
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            val fraction = it.animatedFraction.toDouble()
            // Latitude and longitude are each interpolated linearly: at fraction 0.25, going from
            // latitude 10 to 20 gives 10 + 10 × 0.25 = 12.5.
            marker.position = LatLng(
                start.latitude + (position.latitude - start.latitude) * fraction,
                start.longitude + (position.longitude - start.longitude) * fraction
            )
        }
        animator.start()
    }
}
