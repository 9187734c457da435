/*
 * Sound channel flag, held as the raw string, empty when the key is missing.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

data class Sound(
    @SerializedName("active")
    val active: String = ""
)
