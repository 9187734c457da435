package android.gpswox.com.gpswoxclientv3.models.setup.driver

import com.google.gson.annotations.SerializedName

/**
 * Top-level reply for the user's drivers list; the driver page sits under items.drivers.
 */
data class DriversDataResponse(
    @SerializedName("items")
    val items: Items = Items(),
    @SerializedName("status")
    val status: Int = 0
)
