package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

/**
 * The user's stored SMS gateway settings (item.sms_gateway_params). Keys missing from the JSON
 * keep these defaults.
 */
data class SmsGatewayParams(
    @SerializedName("request_method")
    val requestMethod: String? = null,
    @SerializedName("username")
    val username: String = "",
    @SerializedName("password")
    val password: String = "",
    @SerializedName("auth_id")
    val authId: String = "",
    @SerializedName("auth_token")
    val authToken: String = "",
    @SerializedName("senders_phone")
    val sendersPhone: String = "",
    @SerializedName("custom_headers")
    val customHeaders: String? = null,
    @SerializedName("encoding")
    val encoding: String? = null
)
