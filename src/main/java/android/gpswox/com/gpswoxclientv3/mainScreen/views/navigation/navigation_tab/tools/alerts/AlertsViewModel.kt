/*
 * Holds the alerts screen state as two LiveData streams, an error message and the alert list. It
 * forwards user actions to AlertsRepository, which writes results back through the setters.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class AlertsViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The repository receives this instance so its callbacks can call back into it.
     */
    private val repo = AlertsRepository(app, this)
    private val errorMessage = MutableLiveData<String>()
    private val alertsList = MutableLiveData<List<Alert>>()

    fun getAllAlerts() {
        repo.getAllAlerts()
    }

    fun editActiveStatus(alert: Alert) {
        repo.editActiveStatus(alert)
    }

    fun deleteAlert(alert: Alert) {
        repo.deleteAlert(alert)
    }

    fun setGlobalError(message: String) {
        this.errorMessage.value = message
    }

    fun observeErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun setAlertsList(alerts: List<Alert>) {
        this.alertsList.value = alerts
    }

    fun observeAlertsList(): MutableLiveData<List<Alert>> {
        return alertsList
    }

    fun updateListAfterActiveStatusChange(alert: Alert) {
        // Works on a copy so the list posted earlier is left untouched; if no list has loaded yet,
        // nothing happens.
        val currentList = alertsList.value?.toMutableList()
        currentList?.let {
            it.sortedByDescending { it.createdAt }
            alertsList.value = it
        }
    }

    fun updateListAfterDelete(alert: Alert) {
        val currentList = alertsList.value?.toMutableList()
        currentList?.let {
            // Removes the first element equal to alert; if nothing matches, the copy is posted
            // unchanged.
            it.remove(alert)
            it.sortedByDescending { it.createdAt }
            alertsList.value = it
        }
    }
}
