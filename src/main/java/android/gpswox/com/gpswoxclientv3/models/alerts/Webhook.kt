/*
 * Webhook channel's input value as a string, empty when the key is absent.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

data class Webhook(
    @SerializedName("input")
    val input: String = ""
)
