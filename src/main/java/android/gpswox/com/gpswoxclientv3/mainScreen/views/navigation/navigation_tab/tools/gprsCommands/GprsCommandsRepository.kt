/*
 * Loads the data for a GPRS command form, loads the commands available for one device, and sends a
 * chosen command, each through an asynchronous Retrofit call from a new NetworkingManager. Every
 * callback reports back only by calling a setter on the view model that owns this repository, so
 * results reach the UI through that view model's LiveData. Every failure ends in setGlobalError: a
 * transport error, an empty successful body, or a non-2xx response. The setters assign
 * LiveData.value, which relies on Retrofit delivering callbacks on the Android main thread.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.SendCommandDataResponse
import android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.SendGprsCommandResponse
import android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps a back-reference to its view model as the only output channel, and keeps the Application
 * only to read the fallback error string.
 */
class GprsCommandsRepository(private val viewModel: GprsCommandsViewModel, private val app: Application) {

    fun getData() {

        NetworkingManager().getSendCommandData().enqueue(object: Callback<SendCommandDataResponse> {
            override fun onFailure(call: Call<SendCommandDataResponse>, t: Throwable) {
                // localizedMessage can be null, so the generic error string stands in for it.
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(
                call: Call<SendCommandDataResponse>,
                response: Response<SendCommandDataResponse>
            ) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // A 2xx response with no body is reported as an error, using the HTTP status
                    // message.
                    if (body != null)
                        viewModel.setSendCommandData(body)
                    else
                        viewModel.setGlobalError(response.message())
                } else if (response.errorBody() != null)
                    // For non-2xx responses, NetworkingHelper turns the error body into the
                    // message shown.
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                else viewModel.setGlobalError(app.getString(R.string.errorHappened))
            }
        })

    }


    fun getDeviceCommands(id: String) {

        // id.toInt() throws NumberFormatException on a non-numeric id before any request is made.
        NetworkingManager().getDeviceCommands(id.toInt()).enqueue(object: Callback<List<DeviceCommandsResponse>> {
            override fun onFailure(call: Call<List<DeviceCommandsResponse>>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<List<DeviceCommandsResponse>>, response: Response<List<DeviceCommandsResponse>>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null)
                    viewModel.setDeviceCommands(body)
                    else
                        viewModel.setGlobalError(response.message())

                } else if (response.errorBody() != null)
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                else viewModel.setGlobalError(app.getString(R.string.errorHappened))
            }
        })
    }


    /**
     * parametersMap may be null and is passed to the request unchanged.
     */
    fun sendCommand(selectedDeviceId: Int, selectedCommandType: String, parametersMap: Map<String, Any>?) {

        NetworkingManager().sendGprsCommand(selectedDeviceId, selectedCommandType, parametersMap).enqueue(object: Callback<SendGprsCommandResponse> {
            override fun onFailure(call: Call<SendGprsCommandResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(
                call: Call<SendGprsCommandResponse>,
                response: Response<SendGprsCommandResponse>
            ) {
                if (response.isSuccessful) {
                    // Unlike getData and getDeviceCommands, a null body here counts as success.
                    val body = response.body()

                    // A successful response may still carry an error list or a message

                    if (body != null) {
                        if (body.error != null) {
                            // The transform appends a space, then the default ", " separator is
                            // added, so ["a","b"] becomes "a , b ".
                            viewModel.setGlobalError(body.error.joinToString{ "$it " })
                        } else if (body.message != null) {
                            viewModel.setGlobalError(body.message)
                        } else {
                            // Success is reported only when the body has neither an error list nor
                            // a message.
                            viewModel.setSuccessMessage(true)
                        }
                    } else viewModel.setSuccessMessage(true)
                } else if (response.errorBody() != null)
                    viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                else viewModel.setGlobalError(app.getString(R.string.errorHappened))
            }
        })
    }
}
