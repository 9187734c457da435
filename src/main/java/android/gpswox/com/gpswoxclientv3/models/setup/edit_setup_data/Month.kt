/*
 * Holds one month entry with string id, value and title, mapped from JSON keys.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

data class Month(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("value")
    val value: String = "",
    @SerializedName("title")
    val title: String = ""
)
