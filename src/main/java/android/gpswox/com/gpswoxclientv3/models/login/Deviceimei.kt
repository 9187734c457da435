/*
 * Gson fills the view, edit and remove booleans from matching JSON keys, defaulting each to false.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class Deviceimei(
  @SerializedName("view") val view: Boolean = false,
  @SerializedName("edit") val edit: Boolean = false,
  @SerializedName("remove") val remove: Boolean = false
)
