package android.gpswox.com.gpswoxclientv3.models.setup.sms_template

import com.google.gson.annotations.SerializedName

/**
 * The user's stored daylight saving setting (user_dst): its type, the country for "automatic"
 * and the two dates for "exact".
 */
data class UserDst(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("country_id")
    var countryId: Int = 0,
    @SerializedName("date_from")
    var dateFrom: String? = null,
    @SerializedName("date_to")
    var dateTo: String? = null
)
