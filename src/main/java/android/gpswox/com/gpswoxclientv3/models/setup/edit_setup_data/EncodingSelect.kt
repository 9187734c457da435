/*
 * Maps one encoding option from JSON; its id, value and title are strings that stay empty when
 * absent.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import com.google.gson.annotations.SerializedName

data class EncodingSelect(
    @SerializedName("id")
    val id: String = "",

    @SerializedName("value")
    val value: String = "",

    @SerializedName("title")
    val title: String = ""
)
