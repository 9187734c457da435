/*
 * Maps the JSON keys "0000-00-00" and "1", which are not valid Kotlin identifiers, onto the
 * x-prefixed string properties.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

data class ExpirationDateSelect(
    @SerializedName("0000-00-00")
    val x00000000: String="",
    @SerializedName("1")
    val x1: String =""
)
