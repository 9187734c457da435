/*
 * Keeps the SMS command screen's state in LiveData and checks user input before asking
 * SmsCommandsRepository to send. The repository calls the set methods when its requests finish,
 * and the view observes the LiveData returned by the observe methods.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.commands.smsCommands.Data
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class SmsCommandsViewModel(app: Application) : AndroidViewModel(app) {
    private val errorMessageData = MutableLiveData<String>()
    private val successCall = MutableLiveData<Boolean>()
    private val devicesList = MutableLiveData<List<Device>>()
    private val smsTemplatesData = MutableLiveData<List<Data>>()
    /**
     * Holds the ids from the latest setSelectedDevices call. It is a plain list, read only when a
     * command is sent.
     */
    private val selectedDevicesIds = arrayListOf<Int>()
    val repo = SmsCommandsRepository(this, app)

    /**
     * Starts both requests without waiting for either. Either may finish first, and an error from
     * one replaces any earlier error message.
     */
    fun getData() {
        repo.getDevicesList()
        repo.getTemplates()
    }

    /**
     * The message is checked before the selection, so an empty message with no devices reports
     * only the empty message.
     */
    fun sendSmsCommand(message:String){
        if (message.isNotEmpty()){
            if (selectedDevicesIds.size>0){
                repo.sendSmsCommand(selectedDevicesIds,message)
            }
            else{
                setGlobalError("0 devices selected!")
            }
        }else{
            setGlobalError("Message is empty!")
        }
    }

    fun setGlobalError(errorMessage: String) {
        errorMessageData.value = errorMessage
    }

    fun observeErrorMessage(): MutableLiveData<String> {
        return errorMessageData
    }

    fun setDevicesList(allDevices: List<Device>) {
        devicesList.value = allDevices
    }

    fun observeDevicesList(): MutableLiveData<List<Device>> {
        return devicesList
    }

    /**
     * For two server templates, observers receive three entries, with the placeholder at index 0.
     */
    fun setSmsTemplates(allItems: List<Data>) {
        val mutable = allItems.toMutableList()
        // The empty template goes first; the real ones keep the server order.
        mutable.add(0, Data("", "", "No Template", "", "", ""))
        smsTemplatesData.value = mutable
    }

    fun observeAllTemplates(): MutableLiveData<List<Data>> {
        return smsTemplatesData
    }

    /**
     * Replaces the previous selection instead of adding to it, so an empty list makes the next
     * send report 0 devices.
     */
    fun setSelectedDevices(selectedDevices: List<Device>) {
        selectedDevicesIds.clear()
        selectedDevicesIds.addAll(selectedDevices.map { it.id })
    }

    /**
     * Any status other than 1 is posted as false.
     */
    fun setSendStatus(status: Int) {
        successCall.value = status == 1
    }

    fun observeSuccessStatus(): MutableLiveData<Boolean> {
        return successCall
    }
}
