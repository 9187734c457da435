/*
 * Gson fills status and id from the matching JSON keys, and both default to zero.
 */
package android.gpswox.com.gpswoxclientv3.models

import com.google.gson.annotations.SerializedName

data class SuccessResponse (@SerializedName("status") val status: Int = 0,
                             @SerializedName("id") val id: Int = 0)
