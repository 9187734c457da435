package android.gpswox.com.gpswoxclientv3.models.commands.smsCommands

import com.google.gson.annotations.SerializedName

/**
 * One page of the user's SMS templates.
 */
data class UserSmsTemplates(
    @SerializedName("current_page")
    val currentPage: Int = 0,
    @SerializedName("last_page")
    val lastPage: Int = 0,
    @SerializedName("data")
    val data: List<Data> = listOf()
)
