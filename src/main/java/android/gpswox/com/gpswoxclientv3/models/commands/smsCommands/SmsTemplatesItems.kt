/*
 * Holds the template page of SmsTemplatesResponse.items.
 */
package android.gpswox.com.gpswoxclientv3.models.commands.smsCommands

import com.google.gson.annotations.SerializedName

/**
 * A missing key leaves an empty default page.
 */
data class SmsTemplatesItems(
    @SerializedName("user_sms_templates")
    val userSmsTemplates: UserSmsTemplates = UserSmsTemplates()
)
