/*
 * Fetches one page of a device's events with an enqueued Retrofit call and passes the outcome to
 * the view model it was built with. A successful response with a body hands over the last page
 * number and then the page's events. Any other response becomes an error message, taken from the
 * error body when one exists and otherwise the fixed key.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceEvents.viewmodelRepository

import android.gpswox.com.gpswoxclientv3.models.notifications.NotificationsResult
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceEventsRepository(val viewModel: DeviceEventsViewModel) {

    fun getDeviceEvents(page: Int, id: Int){

        NetworkingManager().getDeviceEvents(page, id).enqueue(object : Callback<NotificationsResult> {
            override fun onFailure(call: Call<NotificationsResult>, t: Throwable) {
                // A failure with no message sends the fixed key, so isLoading is reset either way.
                viewModel.setErrorMessage(t.localizedMessage ?: "response_just_error")
            }
            override fun onResponse(
                call: Call<NotificationsResult>,
                response: Response<NotificationsResult>
            ) {
                if (response.isSuccessful && response.body() != null){
                    val result = response.body()!!
                    // The last page goes in before the events, so getNextPage already sees it once
                    // setDeviceEventsList advances nextPage.
                    viewModel.setLastPage(result.notificationsData?.last_page!!)
                    viewModel.setDeviceEventsList(result.notificationsData.eventsList)
                }else{
                    if (response.errorBody() != null){
                        viewModel.setErrorMessage(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setErrorMessage("response_just_error")
                    }
                }
            }
        })
    }
}
