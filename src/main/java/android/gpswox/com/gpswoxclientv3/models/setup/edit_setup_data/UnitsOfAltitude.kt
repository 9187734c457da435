package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

/**
 * One altitude unit option; id is what unit_of_altitude stores.
 */
data class UnitsOfAltitude(
    @SerializedName("id")
    val id: String = "",

    @SerializedName("value")
    val value: String = "",

    @SerializedName("title")
    val title: String = ""
)
