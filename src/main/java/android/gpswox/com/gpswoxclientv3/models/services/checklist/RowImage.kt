/*
 * One photo of a checklist row, as its id and url.
 */
package android.gpswox.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

data class RowImage(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("url")
    val url: String = ""
)
