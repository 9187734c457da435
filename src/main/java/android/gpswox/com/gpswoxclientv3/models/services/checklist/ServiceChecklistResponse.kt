/*
 * The service's checklists under data; null, not empty, when the key is absent.
 */
package android.gpswox.com.gpswoxclientv3.models.services.checklist

import com.google.gson.annotations.SerializedName

data class ServiceChecklistResponse(
    @SerializedName("data")
    var data: List<Data>? = null
)
