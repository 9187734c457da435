package android.gpswox.com.gpswoxclientv3.models.devices

import com.google.gson.annotations.SerializedName

/**
 * Answer to creating or updating a devices group; status 1 means the group was saved.
 */
data class PutDevicesGroupResponse(
    @SerializedName("status")
    val status: Int = 0
)
