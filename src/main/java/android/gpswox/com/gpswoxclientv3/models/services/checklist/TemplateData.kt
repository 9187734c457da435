package android.gpswox.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

/**
 * A checklist template; type 1 is a pre-start checklist, 2 a service checklist.
 */
data class TemplateData(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("rows")
    val templateData: List<TemplateRow> = listOf()
)
