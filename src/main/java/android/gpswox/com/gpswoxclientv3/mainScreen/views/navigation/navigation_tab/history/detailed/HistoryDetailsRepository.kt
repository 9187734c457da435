/*
 * Runs the network calls for a device's history and its paged message list. Each call turns
 * DeviceHistoryData into a map of request parameters with Jackson. Results and failures are
 * reported back to HistoryDetailsViewModel: history goes to prepareIncomingData, and each message
 * page goes to setHistoryMessagesDataList. An empty list is sent on every message failure so the
 * list still gets a result. The two page counters persist between calls, so repeated
 * fetchHistoryMessages calls step through the server's pages in order.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.models.history.historyMessages.HistoryMessagesResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryDetailsRepository(
    private val viewModel: HistoryDetailsViewModel,
    private val app: Application
) {

    /**
     * Next message page to request; it only advances after a successful response.
     */
    private var historyMessagesPage = 1
    /**
     * Last page number reported by the server. Starting at 1 means the first request always runs.
     */
    private var lastHistoryMessagePage = 1

    //=====Methods=====
    fun getDeviceHistory(data: HistorySelectActivity.DeviceHistoryData) {
        // Jackson maps the data object's properties to a key/value map, which is passed unchecked
        // as the request parameters.
        ObjectMapper().convertValue(data, Map::class.java).toMap().let {
            Log.e("maped", it.toString())
            NetworkingManager().getDeviceHistory(it as Map<String, Any?>).enqueue(object : Callback<HistoryResponse> {

                override fun onResponse(
                    call: Call<HistoryResponse>,
                    response: Response<HistoryResponse>
                ) {
                    if (response.isSuccessful && response.body() != null) {

                        val body = response.body()
                        // A successful response with no items is reported as an error message
                        // rather than an empty result.
                        if (body!!.items.size > 0) viewModel.prepareIncomingData(body)
                        else viewModel.setGlobalActivityError("No history for this interval...")


                    } else
                        if (response.errorBody() != null) viewModel.setGlobalActivityError(
                            NetworkingHelper.handleErrorBody(response.errorBody()!!)
                        )
                        else viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                }

                override fun onFailure(call: Call<HistoryResponse>, t: Throwable) {
                    viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }
            })
        }
    }

    fun fetchHistoryMessages( deviceData: HistorySelectActivity.DeviceHistoryData){
        // Paging guard: once the current page number passes the last page reported by the server,
        // further calls fetch nothing and only republish the list, which ends the loading state.
        // Both start at 1, so the first call always runs.
        if(lastHistoryMessagePage >= historyMessagesPage) {
            ObjectMapper().convertValue(deviceData, Map::class.java).toMap().let {
                Log.e("maped", it.toString())
                NetworkingManager().getDeviceHistoryMessages(it as Map<String, Any?>,historyMessagesPage).enqueue(object: Callback<HistoryMessagesResponse>{
                    override fun onFailure(call: Call<HistoryMessagesResponse>, t: Throwable) {
                        viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                        // The empty list is published so anything waiting on the message list
                        // still gets a result after a failure.
                        viewModel.setHistoryMessagesDataList(emptyList())
                    }

                    override fun onResponse(
                        call: Call<HistoryMessagesResponse>,
                        response: Response<HistoryMessagesResponse>
                    ) {
                        if(response.isSuccessful && response.body() != null){
                            val body = response.body()!!
                            // For example, a first reply with lastPage 3 moves the page to 2;
                            // pages 2 and 3 follow. After that the page is 4, so the guard above
                            // stops further requests.
                            lastHistoryMessagePage = body.messages.lastPage
                            historyMessagesPage++
                            if(body.messages.total >0)
                                // When total is 0 only the "NULL" error is sent and no list is
                                // published; the activity finishes on that text.
                                viewModel.setHistoryMessagesDataList(body.messages.data)
                            else
                                viewModel.setGlobalActivityError("NULL")
                        }else {
                            if (response.errorBody() != null) viewModel.setGlobalActivityError(
                                NetworkingHelper.handleErrorBody(response.errorBody()!!)
                            )
                            else viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                            // The page counters stay unchanged here, so the next call retries the
                            // same page.
                            viewModel.setHistoryMessagesDataList(emptyList())
                        }

                    }

                })
            }
        } else viewModel.setHistoryMessagesDataList(emptyList())
    }

}
