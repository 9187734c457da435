/*
 * Runs the three network requests behind the SMS command screen (fetching devices, fetching SMS
 * templates and sending a command) and passes each result to the SmsCommandsViewModel that owns
 * it. Each method creates a new NetworkingManager, queues its call and returns at once, so results
 * arrive later through a Retrofit callback. All three callbacks share one error path, so any
 * failure ends in setGlobalError.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.commands.smsCommands.SmsTemplatesResponse
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SmsCommandsRepository(
    private val viewModel: SmsCommandsViewModel,
    private val app: Application
) {
    fun getDevicesList() {
        NetworkingManager().getDevices().enqueue(object : Callback<List<DevicesCallResult>> {
            override fun onFailure(call: Call<List<DevicesCallResult>>, t: Throwable) {
                // Uses the app's generic error string when the throwable has no localized message;
                // the other two failure callbacks work the same way.
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<List<DevicesCallResult>>, response: Response<List<DevicesCallResult>>) {
                if (response.isSuccessful) {
                    // A null body falls to the elvis branch and reports the HTTP status message.
                    // With a non-null body, let returns Unit, so the elvis side is skipped.
                    response.body()?.let {
                        val devices = arrayListOf<Device>()
                        // Merges each result's items into one list in response order, so two
                        // results holding 3 and 2 devices give a list of 5.
                        it.map { it.items }.forEach { devices.addAll(it) }

                        viewModel.setDevicesList(devices)
                    } ?: viewModel.setGlobalError(response.message())
                } else {
                    // A failed status first uses the server's error body, decoded by
                    // NetworkingHelper, and uses the generic string only when there is no error
                    // body.
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    fun getTemplates() {
        NetworkingManager().getSmsTemplates(1).enqueue(object : Callback<SmsTemplatesResponse> {
            override fun onFailure(call: Call<SmsTemplatesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SmsTemplatesResponse>, response: Response<SmsTemplatesResponse>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        // Only the nested template data list is passed on; the view model adds its
                        // placeholder entry in front of it.
                        viewModel.setSmsTemplates(it.items.userSmsTemplates.data)
                    } ?: viewModel.setGlobalError(response.message())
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
     * The view model calls this only after checking that the message and the id list are
     * non-empty.
     */
    fun sendSmsCommand(selectedDevicesIds: ArrayList<Int>, message: String) {
        NetworkingManager().sendSmsCommand(
            message, selectedDevicesIds
        ).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        // Only the numeric status is passed on; the view model turns it into the
                        // success flag.
                        viewModel.setSendStatus(it.status)
                    } ?: viewModel.setGlobalError(response.message())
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
