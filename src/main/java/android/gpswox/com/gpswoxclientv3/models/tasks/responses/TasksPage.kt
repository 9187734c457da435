package android.gpswox.com.gpswoxclientv3.models.tasks.responses

import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import com.google.gson.annotations.SerializedName

/**
 * One page of tasks; lastPage is the number of the final page.
 */
data class TasksPage(
    @SerializedName("current_page")
    val currentPage: Int = 0,
    @SerializedName("last_page")
    val lastPage: Int = 0,
    @SerializedName("data")
    val data: List<TaskData> = listOf()
)
