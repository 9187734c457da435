/*
 * Repository behind the login screen: local lists (languages, displayed and actual servers) and
 * the app flavor come from LocalLoginActivityData, while login requests go to
 * RemoteLoginActivityData, which is handed this repository when it is built. Login results are
 * published through a LiveData that setUserLoginResponseData updates.
 */
package android.gpswox.com.gpswoxclientv3.login.repository

import android.app.Application
import android.gpswox.com.gpswoxclientv3.login.repository.local.LocalLoginActivityData
import android.gpswox.com.gpswoxclientv3.login.repository.remote.RemoteLoginActivityData
import android.gpswox.com.gpswoxclientv3.models.AppLanguage
import android.gpswox.com.gpswoxclientv3.models.login.LoginResponse
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class LoginScreenRepository (val app: Application) {
    companion object {
        /**
         * Shared across instances: each new repository replaces both, so the remote source then
         * holds the newest repository.
         */
        lateinit var localLoginActivityData: LocalLoginActivityData
        lateinit var remoteLoginActivityData: RemoteLoginActivityData
    }
    val userLoginResponse = MutableLiveData<LoginResponse>()

    init {
        localLoginActivityData =
            LocalLoginActivityData(app.baseContext)
        remoteLoginActivityData =
            RemoteLoginActivityData(
                app.baseContext,
                this
            )
    }

    fun setUserLoginResponseData(user: LoginResponse){
        // Assigning value directly requires the main thread, unlike postValue.
        userLoginResponse.value = user
    }

    /**
     * Exposes the same object typed as LiveData, so callers using it cannot set values.
     */
    fun getUserLoginResponse(): LiveData<LoginResponse> = userLoginResponse

    fun getLanguagesList(): List<AppLanguage> {
        return localLoginActivityData.getLanguagesList()
    }

    fun getDisplayedServerList(): List<String>{
        return localLoginActivityData.getDisplayedServerList()
    }
    fun getActualServerList(): List<String>{
        return localLoginActivityData.getActualServerList()
    }

    fun getAppFlavor(): String {
        return localLoginActivityData.getAppFlavor()
    }

    fun connectUser(
        username: String,
        password: String){
        remoteLoginActivityData.connectUser(username, password)
    }
}
