/*
 * Loads pages of notification events through Retrofit and reports them to NotificationsRepository,
 * both as the raw result and as a merged event list sorted by time. fetchNotifications enqueues
 * the request and turns the response into a NotificationsResult. It merges that result's events
 * into eventsList and then hands the result to the repository; a network failure hands over null
 * instead. eventsList persists between calls: page 0 replaces it and higher pages append to it.
 * Copying and sorting run on a background thread, and the sorted copy is delivered on the UI
 * thread.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.repository.remote

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.repository.NotificationsRepository
import android.gpswox.com.gpswoxclientv3.models.CallError
import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import android.gpswox.com.gpswoxclientv3.models.notifications.NotificationsResult
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RemoteNotificationsData (private val context: Context, private val notificationsRepository: NotificationsRepository) {

    private var currentPage: Int = 0

    /**
     * Events gathered over all pages since the last load of page 0 or below; only
     * prepareEventsList changes it.
     */
    private val eventsList: MutableList<Event> = arrayListOf()

    fun fetchNotifications(page: Int) {
        currentPage = page
        // Starts with no data and no error; if the response is null, this empty result is passed
        // on unchanged and the event list is left alone.
        var notificationsResult = NotificationsResult(0, null, null)

        NetworkingManager().fetchEvents(page).enqueue(object : Callback<NotificationsResult> {
            override fun onResponse(call: Call<NotificationsResult>,
                                    response: Response<NotificationsResult>?) {
                if (response != null) {
                    if(response.isSuccessful) {
                        // A successful call with a null body becomes an error result here, so it
                        // is not treated as empty data.
                        notificationsResult = getNotificationsResponse(response.body())

                    } else {
                        // A non-successful status keeps the empty data and records the HTTP code
                        // along with a message built from the error body.
                        notificationsResult.errorBody =
                                CallError(
                                        response.code(),
                                        NetworkingHelper.handleErrorBody(context, response.errorBody())
                                )
                    }
                }
                // The result reaches the repository right away, but the sorted list comes later
                // from a background task, so the repository can receive the result before the
                // matching list.
                prepareEventsList(notificationsResult, page)
                notificationsRepository.setNotificationsData(notificationsResult)
            }
            override fun onFailure(call: Call<NotificationsResult>?, t: Throwable) {
                // On failure the repository gets null and eventsList keeps whatever it held
                // before.
                notificationsRepository.setNotificationsData(null)
            }

        })

    }


    /**
     * Only a result with no error and non-null data changes the list. A page above 0 appends; page
     * 0 or below clears the list first. For example, page 0 with 20 events followed by page 1 with
     * 20 events gives 40.
     */
    private fun prepareEventsList(notificationsResult: NotificationsResult, page: Int) {
        if (notificationsResult.errorBody == null) {
            if(notificationsResult.notificationsData != null) {
                val eventsList = notificationsResult.notificationsData?.eventsList
                if(page > 0) {
                    this.eventsList.addAll(this.eventsList.size, eventsList as Collection<Event>)
                } else {
                    this.eventsList.clear()
                    this.eventsList.addAll(this.eventsList.size, eventsList as Collection<Event>)
                }
                // A copy goes to the background thread, so a later page or refresh that changes
                // the collected events cannot change it while it is copied.
                regenerateAsNewList(this.eventsList.toList())
            }
        }
    }

    /**
     * Rebuilds each Event field by field, so the list sent to the repository shares no Event
     * instances with eventsList.
     */
    private fun regenerateAsNewList(eventsList: List<Event>) {
        doAsync {
            val newList = ArrayList<Event>()
            for (event in eventsList) {
                val newEvent = Event()
                newEvent.address = event.address
                newEvent.alert_id = event.alert_id
                newEvent.altitude = event.altitude
                newEvent.detail = event.detail
                newEvent.device_id = event.device_id
                newEvent.device_name = event.device_name
                newEvent.geofence_name = event.geofence_name
                newEvent.id = event.id
                newEvent.latitude = event.latitude
                newEvent.message = event.message
                newEvent.name = event.name
                newEvent.longitude = event.longitude
                newEvent.position_id = event.position_id
                newEvent.speed = event.speed
                newEvent.time = event.time
                newEvent.type = event.type
                newEvent.user_id = event.user_id
                newList.add(newEvent)
            }

            // sortBy is stable, so events with equal time keep their merged order.
            newList.sortBy { event -> event.time }
            // The sorted list is handed over on the main thread.
            uiThread {
                notificationsRepository.setNotificationsList(newList)
            }
        }
    }

    /**
     * Turns a missing body into a result carrying code -98 and a generic message;
     * prepareEventsList then skips it because errorBody is set.
     */
    private fun getNotificationsResponse(notificationsResult: NotificationsResult?): NotificationsResult {
        if (notificationsResult == null) {
            return NotificationsResult(0, null,
            CallError(-98, context.getString(R.string.something_wrong)))
        }
        return notificationsResult
    }

}
