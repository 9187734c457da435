package android.gpswox.com.gpswoxclientv3.models.tasks.responses

import com.google.gson.annotations.SerializedName

/**
 * One page of tasks under items; an absent key gives an empty page.
 */
data class GetTasksResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("items")
    val items: TasksPage = TasksPage()
)
