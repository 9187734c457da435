/*
 * Three booleans mapped by Gson from JSON keys view, edit and remove, each false unless sent.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class Deviceprotocol(
  @SerializedName("view") val view: Boolean = false,
  @SerializedName("edit") val edit: Boolean = false,
  @SerializedName("remove") val remove: Boolean = false
)
