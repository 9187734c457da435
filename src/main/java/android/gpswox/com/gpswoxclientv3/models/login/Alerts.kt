/*
 * Gson fills three Boolean flags from the JSON keys "view", "edit" and "remove", each false when
 * absent.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class Alerts (
    @SerializedName("view")
    val view : Boolean = false,
    @SerializedName("edit")
    val edit : Boolean = false,
    @SerializedName("remove")
    val remove : Boolean = false
)
