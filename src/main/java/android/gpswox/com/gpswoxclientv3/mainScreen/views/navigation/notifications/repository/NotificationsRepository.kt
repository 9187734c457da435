package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.repository

import android.app.Application
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.repository.remote.RemoteNotificationsData
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.viewmodels.NotificationsViewModel
import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import android.gpswox.com.gpswoxclientv3.models.notifications.NotificationsResult

/**
 * Passes page requests to the remote source and its results back to the view model. The remote
 * source is kept for the repository's life, because it holds the events collected so far.
 */
class NotificationsRepository(app: Application, private val viewModel: NotificationsViewModel) {

    /**
     * The remote source gets this repository so it can report back through the two setters below;
     * it lives as long as the repository does.
     */
    private val remoteNotificationsData = RemoteNotificationsData(app, this)

    /**
     * The page number goes through unchanged; results come back only through the setters, never as
     * a return value.
     */
    fun fetchNotifications(page: Int) {
        remoteNotificationsData.fetchNotifications(page)
    }

    fun setNotificationsData(result: NotificationsResult?) {
        viewModel.setNotificationsData(result)
    }

    fun setNotificationsList(list: List<Event>) {
        viewModel.setNotificationsList(list)
    }
}
