/*
 * Reads the JSON keys status, user_api_hash and permissions, so userApiHash is filled from
 * user_api_hash; absent keys keep defaults.
 */
package android.gpswox.com.gpswoxclientv3.models.login

import com.google.gson.annotations.SerializedName

data class LoginResponseWithPermissions(
        @SerializedName("status")
        val status: Int = 0,
        @SerializedName("user_api_hash")
        val userApiHash: String = "",
        @SerializedName("permissions")
        val permissions: Permissions = Permissions()
)
