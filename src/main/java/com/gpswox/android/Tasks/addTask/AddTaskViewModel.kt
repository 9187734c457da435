package com.gpswox.android.Tasks.addTask

import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksSharedViewModel

/**
 * AddTaskActivity imports its view model under this name. The task view model already holds the
 * devices, priorities and the task being written, and its repository sends the new task, so the
 * add screen uses that class.
 */
typealias AddTaskViewModel = TasksSharedViewModel
