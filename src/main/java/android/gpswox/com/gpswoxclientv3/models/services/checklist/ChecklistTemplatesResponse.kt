/*
 * Reads the reply's data array as checklist templates, exposed as templateData; empty when absent.
 */
package android.gpswox.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

data class ChecklistTemplatesResponse(
    @SerializedName("data")
    val templateData: List<TemplateData> = listOf()
)
