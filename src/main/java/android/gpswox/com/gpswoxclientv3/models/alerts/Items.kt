/*
 * Wraps the alert array; a missing key leaves an empty list.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

data class Items(
    @SerializedName("alerts")
    val alerts: List<Alert> = listOf()
)
