/*
 * Serves the login screen's data. Language and server lists and the app flavor come straight from
 * a LoginScreenRepository built with the application. connectUser starts a login, and the
 * repository publishes the result through getUserInfo. Two MutableLiveData fields hold the email
 * and password set by the screen, and they outlast activity recreation so they can be read back
 * later.
 */
package android.gpswox.com.gpswoxclientv3.login.viewModels

import android.app.Application
import android.gpswox.com.gpswoxclientv3.login.repository.LoginScreenRepository
import android.gpswox.com.gpswoxclientv3.models.AppLanguage
import android.gpswox.com.gpswoxclientv3.models.login.LoginResponse

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val loginScreenRepository = LoginScreenRepository(application)


    private var userEmail = MutableLiveData<String>()

    private var userPassword = MutableLiveData<String>()

    fun getLanguagesList():List<AppLanguage> {
        return loginScreenRepository.getLanguagesList()
    }

    fun getDisplayedServerList():List<String> {
        return loginScreenRepository.getDisplayedServerList()
    }

    fun getActualServerList():List<String> {
        return loginScreenRepository.getActualServerList()
    }

    fun getAppFlavor():String{
        return loginScreenRepository.getAppFlavor()
    }

    fun connectUser(username:String, password:String) {
        loginScreenRepository.connectUser(username, password)
    }

    fun getUserInfo(): LiveData<LoginResponse> {
        return loginScreenRepository.getUserLoginResponse()
    }

    /**
     * Returns the mutable holder itself, so callers can observe it or read its current value,
     * which is null until setUserEmail runs.
     */
    fun getUserEmail(): MutableLiveData<String> {
        return userEmail
    }

    fun setUserEmail(email:String){
        userEmail.value = email
    }

    fun getUserPassword(): MutableLiveData<String> {
        return userPassword
    }

    fun setUserPassword(password: String) {
        userPassword.value = password
    }
}
