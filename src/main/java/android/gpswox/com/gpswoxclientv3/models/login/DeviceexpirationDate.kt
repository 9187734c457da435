/*
 * Gson reads the JSON keys view, edit and remove into three booleans, each false when absent.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class DeviceexpirationDate(
  @SerializedName("view") val view: Boolean = false,
  @SerializedName("edit") val edit: Boolean = false,
  @SerializedName("remove") val remove: Boolean = false
)
