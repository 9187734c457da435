/*
 * Connects the tasks screen's shared view model to the local device table and the remote task
 * endpoints. Each public method either starts a background database read or enqueues an
 * asynchronous Retrofit call, and nothing is returned to the caller. Results and errors reach the
 * view model only through its setters when the work finishes. fetchTasks and filterTask share two
 * paging counters: filterTask resets the page to 1, each successful tasks response stores the
 * server's last page and advances the counter, and that counter then decides whether fetchTasks
 * sends anything. Every network failure ends in setGlobalError, falling back to a generic
 * localized string.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskParameters
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskPrioritiesResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskStatusesResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTasksResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.wrap
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.gpswox.com.gpswoxclientv3.utils.database.daos.DevicesDao
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The view model is the only receiver of results, and the application supplies both the database
 * and the string resources used for fallback error messages.
 */
class TasksRepository(
    private val viewModel: TasksSharedViewModel,
    private val app: Application
) {
    /**
     * The database is obtained from the application context, and only its devices DAO is used
     * here.
     */
    private val database = AppDatabase.getDatabase(app)
    private val devicesDao: DevicesDao = database.devicesDao()

    /**
     * The page number the next tasks request asks for. It starts at 1, filterTask sets it back to
     * 1, and it goes up by one after each successful tasks response with a body.
     */
    private var nextTaskPage = 1

    /**
     * The server's last page, compared against nextTaskPage to decide whether fetchTasks may send
     * another request. It starts above nextTaskPage so the first fetch is never blocked.
     */
    private var allTaskPages = 2

    /**
     * The DAO query runs on an Anko background thread and the result is posted back with uiThread,
     * so the query stays off the main thread while the view model setter runs on it.
     */
    fun getAllDevicesList() {
        doAsync {
            val devicesList = devicesDao.getAllIndividualDevices()
            uiThread {
                viewModel.setAllDevicesList(devicesList)
            }
        }
    }

    fun fetchTasks(taskParameters: GetTaskParameters) {
        // A page is requested only while nextTaskPage is not past allTaskPages. With the
        // starting values 2 and 1, the first call always goes out, and after that each response
        // decides whether another page is allowed.
        if (allTaskPages >= nextTaskPage) {
            // Example: the first response reports lastPage 3, so the counter moves to 2. Pages 2
            // and 3 are then loaded, the counter reaches 4, and 4 > 3 makes later calls do
            // nothing.
            val getTasksCall =
                NetworkingManager().getTasks(nextTaskPage, taskParameters.wrap())
            getTasksCall.enqueue(object : Callback<GetTasksResponse> {
                override fun onFailure(call: Call<GetTasksResponse>, t: Throwable) {
                    // localizedMessage can be null, so the generic string is used in that case.
                    viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }
                override fun onResponse(call: Call<GetTasksResponse>, response: Response<GetTasksResponse>) {
                    if (response.isSuccessful) {
                        val getTasksResponse = response.body()
                        if (getTasksResponse != null) {
                            // Each page's items are passed to setAllTaskList unchanged. This class
                            // does not combine pages itself.
                            allTaskPages = getTasksResponse.items.lastPage
                            nextTaskPage ++
                            viewModel.setAllTaskList(getTasksResponse.items.data)
                        } else {
                            // The status is 2xx but the body is empty, so the HTTP reason phrase
                            // is reported as the error.
                            viewModel.setGlobalError(response.message())
                        }
                    } else {
                        // For a non-2xx status, NetworkingHelper turns the error body into a
                        // message. Without an error body the generic string is used.
                        if (response.errorBody() != null) {
                            viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                        } else {
                            viewModel.setGlobalError(app.getString(R.string.errorHappened))
                        }
                    }
                }
            })
        }
    }

    fun filterTask(taskParameters: GetTaskParameters) {
        // The filters are applied by always requesting page 1, whatever allTaskPages holds. A
        // successful response updates both counters the same way fetchTasks does, so a later
        // fetchTasks continues at page 2 of the filtered results. If this call fails, nextTaskPage
        // stays at 1 and allTaskPages keeps its previous value.
        nextTaskPage = 1
        val getTasksCall =
            NetworkingManager().getTasks(nextTaskPage, taskParameters.wrap())
        getTasksCall.enqueue(object : Callback<GetTasksResponse> {
            override fun onFailure(call: Call<GetTasksResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }
            override fun onResponse(call: Call<GetTasksResponse>, response: Response<GetTasksResponse>) {
                if (response.isSuccessful) {
                    val getTasksResponse = response.body()
                    if (getTasksResponse != null) {
                        allTaskPages = getTasksResponse.items.lastPage
                        // Page 1 has just loaded, so the counter becomes 2 here.
                        nextTaskPage ++
                        viewModel.setAllTaskList(getTasksResponse.items.data)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    // The null check is written in the opposite order from fetchTasks, but the
                    // outcome is the same: the parsed error body when one exists, otherwise the
                    // generic string.
                    if (response.errorBody() == null) {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    } else {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    }
                }
            } })
    }

    /**
     * Loads the list of task statuses with no paging and passes its items to setTaskStatuses. It
     * uses the same three error paths as the tasks calls.
     */
    fun fetchTasksStatuses() {
        val callStatuses = NetworkingManager().getTasksStatuses()
        callStatuses.enqueue(object : Callback<GetTaskStatusesResponse> {
            override fun onFailure(call: Call<GetTaskStatusesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(
                call: Call<GetTaskStatusesResponse>,
                response: Response<GetTaskStatusesResponse>
            ) {
                if (response.isSuccessful) {
                    val getTaskStatuses = response.body()
                    if (getTaskStatuses != null) {
                        viewModel.setTaskStatuses(getTaskStatuses.items)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    /**
     * Works the same way as fetchTasksStatuses, but for task priorities, which go to
     * setTaskPriorities.
     */
    fun fetchTaskPriorities() {
        val callPriorities = NetworkingManager().getTaskPriorities()
        callPriorities.enqueue(object : Callback<GetTaskPrioritiesResponse> {
            override fun onFailure(call: Call<GetTaskPrioritiesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(
                call: Call<GetTaskPrioritiesResponse>,
                response: Response<GetTaskPrioritiesResponse>
            ) {
                if (response.isSuccessful) {
                    val getTaskPriorities = response.body()
                    if (getTaskPriorities != null) {
                        viewModel.setTaskPriorities(getTaskPriorities.items)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    /**
     * Integer.parseInt throws NumberFormatException right away, before any request is built, if id
     * is not a decimal integer.
     */
    fun updateTask(id: String, taskData: AddTaskItem) {
        val editTaskCall = NetworkingManager().editTask(Integer.parseInt(id), taskData.wrap())
        editTaskCall.enqueue(object : Callback<TaskData> {
            override fun onFailure(call: Call<TaskData>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<TaskData>, response: Response<TaskData>) {
                if (response.isSuccessful) {
                    val editTaskResponse = response.body()
                    if (editTaskResponse != null) {
                        // The task returned by the server, not the taskData that was sent, is what
                        // the view model merges into its list.
                        viewModel.updateTaskListAfterCall(editTaskResponse)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    /**
     * Like updateTask, this passes the server's returned TaskData to updateTaskListAfterCall, so
     * created and edited tasks reach the view model through the same method.
     */
    fun createTask(taskItem: AddTaskItem) {
        val addTaskCall = NetworkingManager().addTask(taskItem.wrap())
        addTaskCall.enqueue(object : Callback<TaskData> {
            override fun onFailure(call: Call<TaskData>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<TaskData>, response: Response<TaskData>) {
                if (response.isSuccessful) {
                    val addTaskResponse = response.body()
                    if (addTaskResponse != null) {
                        viewModel.updateTaskListAfterCall(addTaskResponse)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    fun deleteTask(task: TaskData) {
        // task.id is parsed the same way as in updateTask, so a non-numeric id throws before the
        // request is made.
        val deleteTaskCall = NetworkingManager().deleteTask(Integer.parseInt(task.id))
        deleteTaskCall.enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    val successResponse = response.body()
                    // The fields of SuccessResponse are never read. Any non-null body counts as
                    // success, and the local task object that was passed in is then removed
                    // through updateTaskListAfterDelete.
                    if (successResponse != null) {
                        viewModel.updateTaskListAfterDelete(task)
                    } else {
                        // A 2xx status with an empty body counts as failure, and the task stays in
                        // the view model's list.
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

}
