package android.gpswox.com.gpswoxclientv3.utils.networking

import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.util.Log
import net.alexandroid.shpref.ShPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Calls whose answer no screen waits for.
 */
object FreeRequestCallers {

    /**
     * Sends the push token to the server. Once the server has taken it, it is stored under
     * "fcm_token_key", so the same token is not sent again on the next start. onDone runs on the main
     * thread once the request has ended, whatever its outcome.
     */
    fun updateTokenServerRequest(token: String, onDone: () -> Unit = {}) {
        // The callbacks arrive on the main thread through NetworkingManager's callback executor.
        NetworkingManager().updateFcmToken(token).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                // Only status 1 counts as taken. A 2xx answer with any other status is logged like
                // an HTTP error, and the stored token is left as it was.
                if (response.isSuccessful && response.body()?.status == 1) {
                    ShPref.put("fcm_token_key", token)
                } else {
                    Log.w("FreeRequestCallers", "token not taken: HTTP ${response.code()}")
                }
                onDone()
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                Log.w("FreeRequestCallers", "token not sent: ${t.localizedMessage}")
                onDone()
            }
        })
    }
}
