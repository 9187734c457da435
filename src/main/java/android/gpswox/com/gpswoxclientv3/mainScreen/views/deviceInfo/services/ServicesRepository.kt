/*
 * Makes the network calls that list and delete a device's services, and reports each outcome to
 * the view model it was built with instead of returning values. Both methods enqueue an
 * asynchronous Retrofit call. Every branch of its callback ends in exactly one view model call: a
 * success method or setGlobalError.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.services.Data
import android.gpswox.com.gpswoxclientv3.models.services.ServicesResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServicesRepository(private val app: Application, private val viewModel: ServicesViewModel) {
    fun fetchServices(deviceId: Int) {
        // A new NetworkingManager is created per request. Retrofit delivers these callbacks on the
        // Android main thread, which lets the view model assign LiveData.value directly.
        NetworkingManager().getServicesByDevice(deviceId)
            .enqueue(object : Callback<ServicesResponse> {
                // Transport failures end up here, such as having no connection; a null
                // localizedMessage falls back to the generic string resource.
                override fun onFailure(call: Call<ServicesResponse>, t: Throwable) {
                    viewModel.setGlobalError(
                        t.localizedMessage ?: app.getString(R.string.errorHappened)
                    )
                }

                override fun onResponse(
                    call: Call<ServicesResponse>,
                    response: Response<ServicesResponse>
                ) {
                    // There are three outcomes. A 2xx with a body publishes its data, and a 2xx
                    // without a body reports the HTTP status message. A non-2xx reports the parsed
                    // error body, or the generic string when there is none.
                    if (response.isSuccessful) {
                        response.body()?.run {
                            viewModel.setServices(data)
                        } ?: viewModel.setGlobalError(response.message())
                    } else if (response.errorBody() != null) {
                        viewModel.setGlobalError(
                            NetworkingHelper.handleErrorBody(response.errorBody()!!)
                        )
                    } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }

            })
    }

    fun deleteService(selectedService: Data) {
        NetworkingManager().deleteServiceFromServer(selectedService.id)
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    viewModel.setGlobalError(
                        t.localizedMessage ?: app.getString(R.string.errorHappened)
                    )
                }

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    if (response.isSuccessful) {
                        // The body's content is not read: any non-null body counts as success, and
                        // the item is removed from the local list instead of the list being
                        // fetched again.
                        response.body()?.run {
                            viewModel.updateListAfterDelete(selectedService)
                        } ?: viewModel.setGlobalError(response.message())
                    } else if (response.errorBody() != null) {
                        viewModel.setGlobalError(
                            NetworkingHelper.handleErrorBody(response.errorBody()!!)
                        )
                    } else viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }

            })
    }
}
