package android.gpswox.com.gpswoxclientv3.models.geofences

import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions

/**
 * A geofence ready to be drawn: its polygon and the marker that shows its name as a text image.
 * It is also the tag of that name marker.
 */
data class GeofenceWithText(
    val polygon: PolygonOptions,
    val markerAsText: MarkerOptions
)
