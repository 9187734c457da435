package android.gpswox.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

/**
 * One activity row of a checklist template.
 */
data class TemplateRow(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("activity")
    val activity: String = ""
)
