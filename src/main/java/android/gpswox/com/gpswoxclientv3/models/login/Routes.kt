/*
 * Reads view, edit and remove flags from same-named JSON keys; a missing key keeps the false
 * default.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class Routes(
        @SerializedName("view")
        val view: Boolean = false,
        @SerializedName("edit")
        val edit: Boolean = false,
        @SerializedName("remove")
        val remove: Boolean = false
)
