package android.gpswox.com.gpswoxclientv3.models.commands.smsCommands

import com.google.gson.annotations.SerializedName

/**
 * The user's SMS templates, paged: items.userSmsTemplates.data.
 */
data class SmsTemplatesResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("items")
    val items: SmsTemplatesItems = SmsTemplatesItems()
)
