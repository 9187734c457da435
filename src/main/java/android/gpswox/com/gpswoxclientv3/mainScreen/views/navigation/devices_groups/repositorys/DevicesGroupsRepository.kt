/*
 * Gathers every device from the group call results into the view model's allDevices. When a
 * group's "more" item is clicked, it marks which of those devices belong to that group and hands
 * the group back through the view model's LiveData. The marking runs on a background thread with
 * doAsync, and the result is posted with uiThread because saveData sets a LiveData value. Both
 * paths change the shared allDevices list in place.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.repositorys

import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels.DevicesGroupsViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DevicesGroupsRepository(private val viewModel: DevicesGroupsViewModel) {

    /**
     * Each call's items are flattened into one list, and duplicates are kept. A null result leaves
     * allDevices empty.
     */
    fun saveAllDevices(result: List<DevicesCallResult>?) {
        val list = mutableListOf<Device>()
        result?.let {
            it.forEach { call->
                list.addAll(call.items)
            }
        }
        viewModel.allDevices.clear()
        viewModel.allDevices.addAll(list)
    }

    fun setOnGroupMoreClickAction(moreClickItem: DevicesCallResult) {
        // The clicked item itself is changed: its items are replaced by the whole flagged
        // allDevices list, so afterwards it holds every device and not just the group's members.
        doAsync {
            moreClickItem.apply{
                items = getFilteredDevices(items)
            }
            uiThread {
                viewModel.saveData(moreClickItem)
            }
        }
    }

    // Marks every known device as selected when it belongs to the given group
    private fun getFilteredDevices(items: List<Device>): List<Device> {
        val idList = items.map { it.id }
        viewModel.allDevices.forEach { device ->
            device.selected = idList.contains(device.id)
        }
        // This is the view model's own list and not a copy, so later changes to allDevices also
        // show in the clicked item.
        return viewModel.allDevices
    }


    /**
     * Flags are cleared in place, and the same list is returned.
     */
    fun getAllDevicesDeselected(devicesList: List<Device>): List<Device> {
        devicesList.forEach {
            it.selected = false
        }
        return devicesList
    }
}
