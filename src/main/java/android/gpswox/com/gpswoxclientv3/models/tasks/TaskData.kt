package android.gpswox.com.gpswoxclientv3.models.tasks

import com.google.gson.annotations.SerializedName

/**
 * A task as the server returns it; id comes as text and is parsed where a number is needed.
 */
data class TaskData(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("invoice_number")
    val invoiceNumber: String? = null,
    @SerializedName("comment")
    val comment: String? = null,
    @SerializedName("pickup_address")
    val pickupAddress: String? = null,
    @SerializedName("pickup_time_from")
    val pickupTimeFrom: String? = null,
    @SerializedName("pickup_time_to")
    val pickupTimeTo: String? = null,
    @SerializedName("delivery_address")
    val deliveryAddress: String? = null,
    @SerializedName("delivery_time_from")
    val deliveryTimeFrom: String? = null,
    @SerializedName("delivery_time_to")
    val deliveryTimeTo: String? = null
)
