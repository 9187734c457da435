package android.gpswox.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

/**
 * One checklist attached to a service. completedAt is set once every row is done, signature once
 * it has been signed.
 */
data class Data(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("type")
    val type: Int = 0,
    @SerializedName("completed_at")
    val completedAt: String? = null,
    @SerializedName("signature")
    val signature: String? = null,
    @SerializedName("rows")
    val rows: MutableList<Row> = mutableListOf()
)
