package android.gpswox.com.gpswoxclientv3.models.devices

import com.google.gson.annotations.SerializedName

/**
 * One point of a device's tail (its last positions), as text like the server sends it.
 */
class TailItem {
    /**
     * Kept as text, so it must be parsed to Double before building a LatLng.
     */
    @SerializedName("lat")
    var lat: String? = null

    @SerializedName("lng")
    var lng: String? = null
}
