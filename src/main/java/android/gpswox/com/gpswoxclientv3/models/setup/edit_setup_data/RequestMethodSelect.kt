package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

/**
 * One SMS gateway request method option (get, post, plivo, server, app); id is what request_method stores.
 */
data class RequestMethodSelect(
    @SerializedName("id")
    val id: String = "",

    @SerializedName("value")
    val value: String = "",

    @SerializedName("title")
    val title: String = ""
)
