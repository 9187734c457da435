package android.gpswox.com.gpswoxclientv3.models.setup.driver

import com.google.gson.annotations.SerializedName

/**
 * Wrapper that holds only the drivers page, matching the nested "drivers" JSON key.
 */
data class Items(
    @SerializedName("drivers")
    val drivers: Drivers = Drivers()
)
