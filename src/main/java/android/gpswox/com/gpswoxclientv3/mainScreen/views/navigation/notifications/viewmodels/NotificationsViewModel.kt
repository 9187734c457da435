/*
 * Holds the notifications screen's state in two LiveData holders, the raw result and the event
 * list, and asks the repository for page 0 as soon as it is created. The repository is given this
 * view model itself. The public setters write with value, so the LiveData library requires them to
 * run on the main thread.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.viewmodels

import android.app.Application
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.repository.NotificationsRepository
import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import android.gpswox.com.gpswoxclientv3.models.notifications.NotificationsResult

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class NotificationsViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Initialised at declaration, before init runs, so the repository exists when
     * fetchNotifications(0) is called.
     */
    private val notificationsRepository: NotificationsRepository = NotificationsRepository(app, this)
    private val notificationsList = MutableLiveData<List<Event>>()
    private val notificationsData = MutableLiveData<NotificationsResult>()

    init {
        fetchNotifications(0)
    }

    fun fetchNotifications(page: Int) {
        notificationsRepository.fetchNotifications(page)
    }

    fun getNotificationsData(): MutableLiveData<NotificationsResult> {
        return notificationsData
    }

    fun setNotificationsData(result: NotificationsResult?) {
        notificationsData.value = result
    }

    fun getNotificationsList(): MutableLiveData<List<Event>> {
        return notificationsList
    }

    fun setNotificationsList(list: List<Event>) {
        notificationsList.value = list
    }
}
