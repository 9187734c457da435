/*
 * Holds three Gson-mapped flags from JSON keys view, edit and remove; missing keys stay false.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class Deviceforward(
  @SerializedName("view") val view: Boolean = false,
  @SerializedName("edit") val edit: Boolean = false,
  @SerializedName("remove") val remove: Boolean = false
)
