/*
 * Creates or updates a device group on the server from the dialog's view model and reports the
 * outcome back to it. The ids sent are those devices in the view model's lastSavedList that are
 * flagged selected, gathered by getLastSavedListIds. updateGroup and createGroup both refuse more
 * than 150 ids before sending anything, then enqueue a Retrofit call whose response goes through
 * handleResponse. The repository keeps no state of its own and reads from and writes to the view
 * model only.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups

import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels.SaveEditDevicesGroupsFragmentDialogViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.PutDevicesGroupResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager

import org.jetbrains.anko.doAsync

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddEditGroupRepository(val viewModel: SaveEditDevicesGroupsFragmentDialogViewModel) {

    /**
     * There are four outcomes. A successful response whose body has status 1 sets the recall flag
     * to true. Any other status gives "status_zero", and a missing body gives "response_null". An
     * HTTP error passes on the message that NetworkingHelper parses from the error body, or
     * "response_error_no_message" when there is no error body.
     */
    private fun handleResponse(response: Response<PutDevicesGroupResponse>) {
        if (response.isSuccessful) {
            response.body()?.let {
                if (it.status == 1) {
                    viewModel.setDevicesRecallStatus(true)
                } else {
                    viewModel.notifyViewAboutError("status_zero")
                }
            } ?: kotlin.run {
                viewModel.notifyViewAboutError("response_null")
            }
        } else {
            response.errorBody()?.let {
                viewModel.notifyViewAboutError(NetworkingHelper.handleErrorBody(it))
            } ?: kotlin.run {
                viewModel.notifyViewAboutError("response_error_no_message")
            }
        }
    }

    /**
     * List order is kept. For example, devices 4 (selected), 7 (not selected) and 9 (selected)
     * give [4, 9]. An empty list, or one with nothing selected, gives an empty list.
     */
    fun getLastSavedListIds(): ArrayList<Int> {
        val list = arrayListOf<Int>()
        viewModel.lastSavedList.forEach {
            if (it.selected) {
                list.add(it.id)
            }
        }
        return list
    }

    fun setLastSavedList(copy: List<Device>) {
        // Replaced on the main thread, where the save reads it.
        viewModel.lastSavedList.clear()
        viewModel.lastSavedList.addAll(copy)
    }

    fun updateGroup() {
        val lastSavedListIDS = viewModel.getLastSavedListIDS()
        // Exactly 150 ids still pass. With 151, the request is never sent and only the error
        // reaches the view.
        if (lastSavedListIDS.size > 150) {
            viewModel.notifyViewAboutError("Group can have less that 150 devices")
            return
        }

        // groupId and groupTitle are read at the moment of the call, so they must be set on the
        // view model before saveGroup runs.
        NetworkingManager.invoke().updateGroup(
            viewModel.groupId,
            viewModel.groupTitle,
            lastSavedListIDS
        ).enqueue(object : Callback<PutDevicesGroupResponse> {
            override fun onResponse(
                call: Call<PutDevicesGroupResponse>,
                response: Response<PutDevicesGroupResponse>
            ) = handleResponse(response)

            override fun onFailure(
                call: Call<PutDevicesGroupResponse>,
                t: Throwable
            ) {
                // localizedMessage may be null, which notifyViewAboutError accepts because it
                // takes String?.
                viewModel.notifyViewAboutError(t.localizedMessage)
            }
        })
    }

    fun createGroup() {
        val lastSavedListIDS = viewModel.getLastSavedListIDS()
        if (lastSavedListIDS.size > 150) {
            viewModel.notifyViewAboutError("Group can have less that 150 devices")
            return
        }

        // This works the same way as updateGroup, except that no group id is sent.
        NetworkingManager.invoke().createGroup(
            viewModel.groupTitle,
            lastSavedListIDS
        ).enqueue(object : Callback<PutDevicesGroupResponse> {
            override fun onResponse(call: Call<PutDevicesGroupResponse>, response: Response<PutDevicesGroupResponse>
            ) = handleResponse(response)

            override fun onFailure(call: Call<PutDevicesGroupResponse>, t: Throwable) {
                viewModel.notifyViewAboutError(t.localizedMessage)
            }
        })
    }

}
