/*
 * Sends the alert requests through NetworkingManager and reports each outcome back to the
 * AlertsViewModel that created it. Each method builds a new NetworkingManager and enqueues one
 * asynchronous Retrofit call. It then maps the result onto the view model: success updates the
 * alerts list, and anything else becomes one error string. The three callbacks repeat the same
 * error ladder, so a change to error reporting has to be made in each of them.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.gpswox.com.gpswoxclientv3.models.alerts.GetAlertsResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the view model it reports to, and the application, which is used only to look up the
 * fallback error string.
 */
class AlertsRepository(private val app: Application, private val viewModel: AlertsViewModel) {


    fun getAllAlerts() {
        NetworkingManager().getAlerts().enqueue(object : Callback<GetAlertsResponse?> {
            override fun onFailure(call: Call<GetAlertsResponse?>, t: Throwable) {
                // Reached on transport failures such as no connection; localizedMessage can be
                // null, hence the generic string.
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(
                call: Call<GetAlertsResponse?>,
                response: Response<GetAlertsResponse?>
            ) {
                // isSuccessful means an HTTP status from 200 to 299; a 2xx reply with no body is
                // still reported as an error, using the status text from response.message().
                if (response.isSuccessful) {
                    val alertsResponse = response.body()
                    if (alertsResponse != null) {
                        // Retrofit on Android runs these callbacks on the main thread, so the view
                        // model can set LiveData values directly.
                        viewModel.setAlertsList(alertsResponse.items.alerts)
                    } else viewModel.setGlobalError(response.message())
                } else if (response.errorBody() != null) viewModel.setGlobalError(
                    NetworkingHelper.handleErrorBody(
                        response.errorBody()!!
                    )
                )
                else viewModel.setGlobalError(
                    app.getString(
                        R.string.errorHappened
                    )
                )
            }
        })
    }

    fun editActiveStatus(alert: Alert) {
        // The request carries the active value that the passed alert already holds; nothing here
        // flips it.
        NetworkingManager().changeAlertStatus(alert.id, alert.active)
            .enqueue(object : Callback<SuccessResponse?> {
                override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                    viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }

                override fun onResponse(
                    call: Call<SuccessResponse?>,
                    response: Response<SuccessResponse?>
                ) {
                    if (response.isSuccessful) {
                        val successResponse = response.body()
                        if (successResponse != null) {
                            // The view model reposts its list only after the server accepts the
                            // change; a rejected change posts an error instead.
                            viewModel.updateListAfterActiveStatusChange(alert)
                        } else viewModel.setGlobalError(response.message())
                    } else if (response.errorBody() != null) viewModel.setGlobalError(
                        NetworkingHelper.handleErrorBody(
                            response.errorBody()!!
                        )
                    )
                    else viewModel.setGlobalError(
                        app.getString(
                            R.string.errorHappened
                        )
                    )
                }
            })
    }

    fun deleteAlert(alert: Alert) {
        NetworkingManager().deleteAlert(alert.id).enqueue(object : Callback<SuccessResponse?> {
            override fun onFailure(call: Call<SuccessResponse?>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(
                call: Call<SuccessResponse?>,
                response: Response<SuccessResponse?>
            ) {
                if (response.isSuccessful) {
                    val successResponse = response.body()
                    if (successResponse != null) {
                        // The row disappears only once the server confirms the delete; a failed
                        // delete leaves the list as it was and posts an error.
                        viewModel.updateListAfterDelete(alert)
                    } else viewModel.setGlobalError(response.message())
                } else if (response.errorBody() != null) viewModel.setGlobalError(
                    NetworkingHelper.handleErrorBody(
                        response.errorBody()!!
                    )
                )
                else viewModel.setGlobalError(
                    app.getString(
                        R.string.errorHappened
                    )
                )
            }
        })
    }
}
