/*
 * Gson maps JSON keys view, edit and remove onto these booleans; any omitted key stays false.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class Devices(
  @SerializedName("view") val view: Boolean = false,
  @SerializedName("edit") val edit: Boolean = false,
  @SerializedName("remove") val remove: Boolean = false
)
