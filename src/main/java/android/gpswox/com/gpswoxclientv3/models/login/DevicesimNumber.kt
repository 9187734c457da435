/*
 * Gson binds the JSON keys view, edit and remove to these three booleans, each false when the key
 * is omitted.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class DevicesimNumber(
  @SerializedName("view") val view: Boolean = false,
  @SerializedName("edit") val edit: Boolean = false,
  @SerializedName("remove") val remove: Boolean = false
)
