package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.viewmodels

import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the devices of the group shown on the devices page, the chunks that a large group is
 * split into, and switches a device on or off on the server.
 */
class DevicesViewModel : ViewModel() {

    private val errorMessage = MutableLiveData<String>()
    private val success = MutableLiveData<Device>()

    /** All devices of the current group; search filters from it and clearing it restores it. */
    var devicesList: List<Device> = listOf()
        private set

    /** Chunks of a large group; null while the group is shown whole. */
    var chunkedList: List<List<Device>>? = null
        private set

    /** Index of the last chunk shown. */
    var selectedChunkedListPart = 0

    /** Id of the group shown. */
    var currentGroupId: Int? = null
        private set

    fun setCurrentDevicesGroup(group: DevicesCallResult) {
        devicesList = group.items
        // A new group starts unchunked; setChunkedList follows for a large one.
        chunkedList = null
        // The same group comes again with every devices update: the chunks scrolled to stay shown.
        if (group.id != currentGroupId) selectedChunkedListPart = 0
        currentGroupId = group.id
    }

    fun setChunkedList(list: List<List<Device>>) {
        chunkedList = list
    }

    /**
     * The devices of chunks 0..part together, so that the list grows as it is scrolled.
     */
    fun getNewChunkedList(part: Int): List<Device> {
        // Without chunks the whole group is returned, whatever part is.
        val chunks = chunkedList ?: return devicesList
        // Example: chunks of 50 and part 1 give the first 100 devices; a part past the end gives
        // every chunk, part -1 gives none.
        return chunks.take(part + 1).flatten()
    }

    /**
     * Sends the device's active flag (already switched by the row) to the server. On success the
     * device is handed to successObserver.
     */
    fun changeDeviceActivation(device: Device) {
        val deviceId = device.id
        // A device without device_data is sent as inactive.
        val active = device.device_data?.active == 1
        NetworkingManager.invoke().changeDeviceActiveStatus(deviceId, active)
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    // localizedMessage can be null, so observers may receive null.
                    errorMessage.value = t.localizedMessage
                }

                override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                    if (response.isSuccessful) {
                        // The device passed in is published as it is; the body of the reply is not
                        // read.
                        success.value = device
                    } else {
                        // With no error body, null is published as the message.
                        errorMessage.value = response.errorBody()?.let { NetworkingHelper.handleErrorBody(it) }
                    }
                }
            })
    }

    fun errorMessageObserver(): LiveData<String> = errorMessage

    fun successObserver(): LiveData<Device> = success
}
