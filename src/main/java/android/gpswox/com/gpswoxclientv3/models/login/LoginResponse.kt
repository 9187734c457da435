package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so keys missing from the JSON keep 0, empty, null or Permissions().
 */
data class LoginResponse(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("user_api_hash")
    val user_api_hash: String = "",
    @Expose @SerializedName ("message")
    var message: String? = null,
    @SerializedName("permissions")
    val permissions: Permissions = Permissions()
)
