package android.gpswox.com.gpswoxclientv3.models.tasks.responses

import android.gpswox.com.gpswoxclientv3.models.tasks.TaskStatus
import com.google.gson.annotations.SerializedName

/**
 * Task priority options; items stay empty when the key is absent.
 */
data class GetTaskPrioritiesResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("items")
    val items: List<TaskStatus> = listOf()
)
