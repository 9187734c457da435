/*
 * Holds the services reply's data array; an absent key gives an empty list.
 */
package android.gpswox.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

data class ServicesResponse(
    @SerializedName("data")
    val data: List<Data> = listOf()
)
