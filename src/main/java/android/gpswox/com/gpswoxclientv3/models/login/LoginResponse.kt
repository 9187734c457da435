package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Because message has no default, Gson cannot use the defaults here, so missing keys can end up as
 * 0 or null.
 */
data class LoginResponse(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("user_api_hash")
    val user_api_hash: String = "",
    @Expose @SerializedName ("message")
    var message: String?,
    @SerializedName("permissions")
    val permissions: Permissions = Permissions()
)
