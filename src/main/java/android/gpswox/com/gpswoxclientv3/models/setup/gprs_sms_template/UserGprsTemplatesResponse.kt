package android.gpswox.com.gpswoxclientv3.models.setup.gprs_sms_template

import com.google.gson.annotations.SerializedName

/**
 * Top-level reply for the user's GPRS templates; the page sits under items.user_gprs_templates.
 */
data class UserGprsTemplatesResponse(
    @SerializedName("items")
    val items: UserGprsTemplatesItems = UserGprsTemplatesItems(),
    @SerializedName("status")
    val status: Int = 0
)

/**
 * A reply without user_gprs_templates gives an empty default page rather than null, so callers
 * need no null check.
 */
data class UserGprsTemplatesItems(
    @SerializedName("user_gprs_templates")
    val userGprsTemplates: TemplatesPage = TemplatesPage()
)
