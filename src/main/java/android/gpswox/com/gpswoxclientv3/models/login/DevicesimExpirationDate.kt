/*
 * Holds view, edit and remove flags that Gson fills from JSON, with every flag false when its key
 * is missing.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class DevicesimExpirationDate(
  @SerializedName("view") val view: Boolean = false,
  @SerializedName("edit") val edit: Boolean = false,
  @SerializedName("remove") val remove: Boolean = false
)
