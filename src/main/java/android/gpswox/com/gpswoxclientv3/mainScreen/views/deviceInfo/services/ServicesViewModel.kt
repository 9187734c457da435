/*
 * Holds the services list and the last error as LiveData for the activity. It forwards fetch and
 * delete requests to a repository that calls back into it.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.services.Data
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class ServicesViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = ServicesRepository(app, this)
    private val errorMessage = MutableLiveData<String>()
    private val servicesMutableList = MutableLiveData<MutableList<Data>>()
    /**
     * Kept so the add button can pass it; stays 0 until fetchServices runs.
     */
    var deviceId: Int = 0

    fun fetchServices(deviceId: Int) {
        this.deviceId = deviceId
        repo.fetchServices(deviceId)
    }

    fun setGlobalError(message: String?) {
        errorMessage.value = message
    }

    fun observeErrorMessage() = errorMessage

    /**
     * Sorts by name, descending, before publishing, so the names "A", "C", "B" show as C, B, A.
     */
    fun setServices(data: List<Data>) {
        servicesMutableList.value = data
            .sortedByDescending {
                it.name
            }.toMutableList()
    }

    fun observeServicesList() = servicesMutableList

    fun deleteService(selectedService: Data) {
        repo.deleteService(selectedService)
    }

    fun updateListAfterDelete(selectedService: Data) {
        // Works on a copy, so assigning value hands observers a new list. remove drops the first
        // element equal to the deleted one, and a null list means nothing is done.
        servicesMutableList.value?.toMutableList()?.run {
            remove(selectedService)
            sortedByDescending {
                it.name
            }
            servicesMutableList.value = this
        }
    }
}
