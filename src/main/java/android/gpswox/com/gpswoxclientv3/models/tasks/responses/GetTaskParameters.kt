package android.gpswox.com.gpswoxclientv3.models.tasks.responses

import com.google.gson.annotations.SerializedName

/**
 * The filter of the task list, sent with every page through wrap(); a null field filters
 * nothing and is left out of the request.
 */
data class GetTaskParameters(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("invoice_number")
    val invoiceNumber: String? = null
)
