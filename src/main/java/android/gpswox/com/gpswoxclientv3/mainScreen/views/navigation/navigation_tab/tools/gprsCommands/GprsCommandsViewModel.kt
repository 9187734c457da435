/*
 * Holds the LiveData that the GPRS commands screen observes, plus the device and command type
 * chosen on that screen, and hands all network work to a repository that writes results back
 * through the setters. sendCommand combines the stored device id and command type with the given
 * parameters. Before it is called, getSelectedDeviceCommands and setSelectedCommandType must have
 * run, or the defaults 0 and "" are sent.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.SendCommandDataResponse
import android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class GprsCommandsViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Passes itself so the repository's callbacks can post results here.
     */
    private val repo = GprsCommandsRepository(this, app)

    private val errorMessageData = MutableLiveData<String>()
    fun setGlobalError(errorMessage: String) { errorMessageData.value = errorMessage }
    /**
     * Exposes the mutable LiveData itself, so observers could also write to it.
     */
    fun observeErrorMessage() = errorMessageData

    /**
     * Only ever set to true, and LiveData notifies observers on every assignment, even when the
     * value repeats.
     */
    private val successAfterSend = MutableLiveData<Boolean>()


    private val commandsData = MutableLiveData<SendCommandDataResponse>()
    fun getData() { repo.getData()
    }
    fun setSendCommandData(body: SendCommandDataResponse) {
    commandsData.value = body
    }
    fun observeCommandsData() = commandsData

    private var selectedDeviceId = 0
    /**
     * Stores the parsed id for sendCommand; a non-numeric id throws here.
     */
    fun getSelectedDeviceCommands(id: String) { selectedDeviceId = id.toInt()
        repo.getDeviceCommands(id) }

    private val deviceCommands = MutableLiveData<List<DeviceCommandsResponse>>()
    fun setDeviceCommands(body: List<DeviceCommandsResponse>) { deviceCommands.value = body }
    fun observeDeviceCommands() = deviceCommands

    private var selectedCommandType = ""



    fun setSelectedCommandType(type: String) {

        selectedCommandType = type
    }

    fun sendCommand(parametersMap: Map<String, Any>?) {
        repo.sendCommand(selectedDeviceId, selectedCommandType, parametersMap)
    }


    /**
     * Always posts true, whatever success holds.
     */
    fun setSuccessMessage(success: Boolean) {
        successAfterSend.value = true
    }

    fun observeSuccessStatus() = successAfterSend

}
