/*
 * Schedule entries for Friday and Saturday only, each a list of strings that defaults to empty.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

data class Schedules(
    @SerializedName("friday")
    val friday: List<String> = listOf(),
    @SerializedName("saturday")
    val saturday: List<String> = listOf()
)
