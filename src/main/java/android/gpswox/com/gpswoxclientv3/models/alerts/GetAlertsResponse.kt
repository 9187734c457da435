/*
 * Gson model for an alerts reply: an integer status plus the wrapped alert list.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

data class GetAlertsResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("items")
    val items: Items = Items()
)
