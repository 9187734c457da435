/*
 * Push channel flag, kept as the raw JSON string, empty when absent.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

data class Push(
    @SerializedName("active")
    val active: String = ""
)
