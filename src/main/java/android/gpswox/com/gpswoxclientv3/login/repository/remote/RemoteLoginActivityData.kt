package android.gpswox.com.gpswoxclientv3.login.repository.remote

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.login.repository.LoginScreenRepository
import android.gpswox.com.gpswoxclientv3.models.login.LoginResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The login call. Every outcome goes to the repository as a LoginResponse: the server's answer,
 * status 0 with the server's message for an HTTP error, or status -99 when the server could not be
 * reached.
 */
class RemoteLoginActivityData(private val context: Context, private val repository: LoginScreenRepository) {

    fun connectUser(username: String, password: String) {
        // The service is taken per call, because the chosen server is saved after this object is
        // built.
        NetworkingManager().login(username, password).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                // body() is null for an error response and can be null for a 2xx with an empty
                // body; both take the error path below.
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    repository.setUserLoginResponseData(body)
                } else {
                    // The server's own error text comes first, otherwise the generic message;
                    // status 0 keeps a refusal apart from a transport failure.
                    val message = response.errorBody()?.let { NetworkingHelper.handleErrorBody(it) }
                        ?: context.getString(R.string.something_wrong)
                    repository.setUserLoginResponseData(LoginResponse(status = 0, message = message))
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                // Reached when no HTTP response came at all; -99 lets the repository tell this
                // from an answer of the server.
                repository.setUserLoginResponseData(
                    LoginResponse(status = -99, message = t.localizedMessage ?: context.getString(R.string.something_wrong))
                )
            }
        })
    }
}
