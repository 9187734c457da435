/*
 * Maps one group from JSON: numeric id and userId, both 0 when absent, plus a title.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

data class Group(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("user_id")
    val userId: Int = 0,

    @SerializedName("title")
    val title: String = ""
)
