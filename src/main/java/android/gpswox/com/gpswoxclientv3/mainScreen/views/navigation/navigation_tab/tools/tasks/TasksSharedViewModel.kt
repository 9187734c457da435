package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskStatus
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskParameters
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * Holds the task list with its filter and paging state for TasksActivity, and the task being
 * written for AddTaskActivity. TasksRepository writes every result back through the setters
 * below.
 */
class TasksSharedViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Built with this view model, which it calls back through the setters below.
     */
    private val repo = TasksRepository(this, app)

    private val errorMessage = MutableLiveData<String>()
    private val allTaskList = MutableLiveData<List<TaskData>>()
    private val devicesList = MutableLiveData<List<Device>>()
    private val taskStatuses = MutableLiveData<List<TaskStatus>>()
    private val taskPriorities = MutableLiveData<List<TaskStatus>>()
    private val saveObject = MutableLiveData<TaskData>()

    /**
     * The current filter; every further page is asked with it too.
     */
    private var taskParameters = GetTaskParameters()

    /**
     * Set when a page is asked for and cleared when a page or an error arrives. When the
     * repository has no further page to ask for, nothing arrives and it stays set, so the list
     * stops asking until a filter starts it again.
     */
    private var loading = false

    /**
     * Set by a filter: the next page that arrives replaces the list instead of extending it.
     */
    private var replaceList = false

    private val addTaskItem = AddTaskItem()

    // Task list:

    fun getAllTasks() {
        loading = true
        repo.fetchTasks(taskParameters)
    }

    fun isLoading(): Boolean = loading

    /**
     * Empty texts filter nothing; the list starts again from its first page.
     */
    fun getFilteredTasks(title: String, invoiceNumber: String) {
        // Example: ("", "42") filters by invoice number only; two empty texts clear the filter.
        taskParameters = GetTaskParameters(title.ifEmpty { null }, invoiceNumber.ifEmpty { null })
        loading = true
        // Set before the call, so the filter's first page replaces the old list instead of
        // extending it.
        replaceList = true
        repo.filterTask(taskParameters)
    }

    fun setAllTaskList(tasks: List<TaskData>) {
        loading = false
        // Example: 20 tasks shown and a page of 20 give 40; right after a filter, only the 20 new
        // ones.
        allTaskList.value = if (replaceList) tasks else (allTaskList.value ?: listOf()) + tasks
        // Cleared after that first page, so later pages of the same filter extend the list.
        replaceList = false
    }

    fun observeAllTaskList(): MutableLiveData<List<TaskData>> {
        return allTaskList
    }

    fun setGlobalError(message: String) {
        // An error also ends loading, so the list may ask again.
        loading = false
        errorMessage.value = message
    }

    fun observeErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun setTaskStatuses(statuses: List<TaskStatus>) {
        taskStatuses.value = statuses
    }

    /**
     * A created or edited task as the server stored it: it takes the place of the task with the
     * same id, or goes first in the list, and is published as the saved object.
     */
    fun updateTaskListAfterCall(task: TaskData) {
        val list = (allTaskList.value ?: listOf()).toMutableList()
        // Matched by id: an edited task keeps its place, a new one goes to the top.
        val index = list.indexOfFirst { it.id == task.id }
        if (index >= 0) list[index] = task else list.add(0, task)
        allTaskList.value = list
        saveObject.value = task
    }

    fun updateTaskListAfterDelete(task: TaskData) {
        // With no list loaded yet, nothing is published.
        allTaskList.value?.let { list -> allTaskList.value = list.filter { it.id != task.id } }
    }

    // Add task:

    fun getAddTaskItem(): AddTaskItem = addTaskItem

    fun getDevicesList() {
        repo.getAllDevicesList()
    }

    fun setAllDevicesList(devices: List<Device>) {
        devicesList.value = devices
    }

    fun observeDevicesList(): MutableLiveData<List<Device>> {
        return devicesList
    }

    fun getTaskPriorities() {
        repo.fetchTaskPriorities()
    }

    fun setTaskPriorities(priorities: List<TaskStatus>) {
        taskPriorities.value = priorities
    }

    fun observeTaskPriorities(): MutableLiveData<List<TaskStatus>> {
        return taskPriorities
    }

    fun observeSaveObject(): MutableLiveData<TaskData> {
        return saveObject
    }

    /**
     * Sends the task once every field the form asks for is filled; otherwise the first missing
     * one is reported through the error message.
     */
    fun saveTask() {
        val missing = with(addTaskItem) {
            when {
                // Checked in form order and only the first empty field is reported; both ends of
                // each time range are needed.
                deviceId.isNullOrEmpty() -> R.string.taskDeviceRequired
                taskTitle.isNullOrEmpty() -> R.string.taskTitleRequired
                taskPriority.isNullOrEmpty() -> R.string.taskPriorityRequired
                pickupAddress.isNullOrEmpty() -> R.string.taskPickupAddressRequired
                pickupTimeFrom.isNullOrEmpty() || pickupTimeTo.isNullOrEmpty() -> R.string.taskPickupTimeRequired
                deliveryAddress.isNullOrEmpty() -> R.string.taskDeliveryAddressRequired
                deliveryTimeFrom.isNullOrEmpty() || deliveryTimeTo.isNullOrEmpty() -> R.string.taskDeliveryTimeRequired
                else -> null
            }
        }
        if (missing != null) {
            // Reported like a server error, which also clears loading; nothing is sent to the
            // server.
            setGlobalError(getApplication<Application>().getString(missing))
        } else {
            repo.createTask(addTaskItem)
        }
    }
}
