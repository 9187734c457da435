/*
 * Maps the view, edit and remove JSON keys onto booleans that default to false when not supplied.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class SendCommand(
        @SerializedName("view")
        val view: Boolean = false,
        @SerializedName("edit")
        val edit: Boolean = false,
        @SerializedName("remove")
        val remove: Boolean = false
)
