/*
 * Holds an alert's command settings as two strings, both empty by default.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

data class Command(
        @SerializedName( "active") val active: String = "",
        @SerializedName( "type") val type: String = "")
