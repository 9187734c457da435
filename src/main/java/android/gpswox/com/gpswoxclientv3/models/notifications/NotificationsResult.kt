package android.gpswox.com.gpswoxclientv3.models.notifications

import android.gpswox.com.gpswoxclientv3.models.CallError
import com.google.gson.annotations.SerializedName

/**
 * The events answer. errorBody is not part of the JSON: it is set by the app when the call fails.
 */
data class NotificationsResult(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("items") val notificationsData: NotificationsData? = null,
    @Transient var errorBody: CallError? = null
)
