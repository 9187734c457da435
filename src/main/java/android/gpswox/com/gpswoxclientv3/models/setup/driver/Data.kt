package android.gpswox.com.gpswoxclientv3.models.setup.driver

import com.google.gson.annotations.SerializedName

/**
 * One driver row of the paged drivers list.
 */
data class Data(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = ""
)
