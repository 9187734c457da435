/*
 * Holds the full device list and the result of a group's "more" click for the groups screen. All
 * work goes to DevicesGroupsRepository, which is built with this view model and writes back into
 * allDevices and onMoreGroupClickResult. saveAllDevices has to come before
 * setOnGroupMoreClickAction, because selection flags are set only on devices already in
 * allDevices.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels

import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.repositorys.DevicesGroupsRepository
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DevicesGroupsViewModel : ViewModel() {

    val allDevices = mutableListOf<Device>()
    val onMoreGroupClickResult = MutableLiveData<DevicesCallResult>()
    private val devicesGroupsRepository = DevicesGroupsRepository(this)

    fun saveAllDevices(result: List<DevicesCallResult>?) {
        devicesGroupsRepository.saveAllDevices(result)
    }

    fun getAllDevicesDeselected(): List<Device> = devicesGroupsRepository.getAllDevicesDeselected(allDevices)

    fun setOnGroupMoreClickAction(moreClickItem: DevicesCallResult) = devicesGroupsRepository.setOnGroupMoreClickAction(moreClickItem)

     /**
      * The value is set directly, so this must run on the main thread; the repository calls it
      * from uiThread.
      */
     fun saveData(moreClickItem: DevicesCallResult?) {
        onMoreGroupClickResult.value = moreClickItem
    }

}
