package android.gpswox.com.gpswoxclientv3.models.geofences

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon

/**
 * A geofence as drawn on the map: the polygon and its name marker, shown or hidden together.
 */
data class FinalGeofence(
    val actualGeofence: Polygon,
    val actualPolygonText: Marker
)
