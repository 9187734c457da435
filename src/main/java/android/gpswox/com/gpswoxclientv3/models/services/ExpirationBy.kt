/*
 * Maps a JSON object with odometer, engine_hours and days keys onto three strings, each defaulting
 * to empty.
 */
package android.gpswox.com.gpswoxclientv3.models.services

import com.google.gson.annotations.SerializedName

data class ExpirationBy(
    @SerializedName("odometer")
    val odometer: String = "",
    @SerializedName("engine_hours")
    val engineHours: String = "",
    @SerializedName("days")
    val days: String = ""
)
