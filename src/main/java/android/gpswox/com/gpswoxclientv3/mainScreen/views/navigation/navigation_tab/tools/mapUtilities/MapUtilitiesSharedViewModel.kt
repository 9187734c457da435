/*
 * Holds the state the map tools share between the activity and its fragment, kept across
 * configuration changes. For the point tool it stores the last tapped position. For the ruler it
 * keeps every marker placed and publishes a distance string once there are two or more.
 * clearMarkers resets both the markers and that string.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapUtilities

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class MapUtilitiesSharedViewModel : ViewModel() {

    // ShowPoint:
    private val showPoint: MutableLiveData<LatLng> by lazy {
        MutableLiveData<LatLng>()
    }

    fun setShowPointCoordinates(position: LatLng?) {
        showPoint.value = position
    }

    fun observeShowPointValue(): MutableLiveData<LatLng> {
        return showPoint
    }

    // Ruler:
    private val distance: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    private val markersList: MutableList<Marker> by lazy {
        mutableListOf<Marker>()
    }

    fun submitMarkerForRuler(marker: Marker) {
        markersList.add(marker)
        // Only the first and last markers count, not the path through the rest: taps at A, B and C
        // give the straight-line distance from A to C.
        if (markersList.size >= 2) {
            calculateDistanceAndSetValue(markersList)
        }
    }

    private fun calculateDistanceAndSetValue(markersList: MutableList<Marker>) {
        val list = markersList.map { it.position }
        val location1 = list.first()
        val location2 = list.last()
        val lLocation1 = Location("").also {
            it.latitude = location1.latitude
            it.longitude = location1.longitude
        }
        val lLocation2 = Location("").also{
            it.latitude = location2.latitude
            it.longitude = location2.longitude
        }

        // distanceTo returns meters as a Float, so the published text reads like "1523.4 meters".
        setDistance(lLocation1.distanceTo(lLocation2).toString() + " meters")
    }

    private fun setDistance(dist: String?) {
        distance.value = dist
    }

    fun observeDistance() = distance

    fun clearMarkers() {
        markersList.forEach { it.remove() }
        markersList.clear()
        // Null makes RulerFragment show its prompt again.
        setDistance(null)
    }

}
