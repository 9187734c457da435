/*
 * Backs the dialog that creates or edits a device group. setIncomingDevicesList keeps the incoming
 * devices and shows the first page of 100 through paginatedList. Each later paginateList call
 * appends the next page. saveGroup sends the ids of the selected devices in lastSavedList through
 * AddEditGroupRepository. Results come back through devicesRecallNeeded and the error LiveData,
 * both set with value and so on the main thread.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels

import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.AddEditGroupRepository
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SaveEditDevicesGroupsFragmentDialogViewModel : ViewModel(){

    private val repository = AddEditGroupRepository(viewModel = this)

    private val allDevicesList = MutableLiveData<List<Device>>()
    val paginatedList = MutableLiveData<List<Device>>()
    val devicesRecallNeeded = MutableLiveData<Boolean>()
    private val errorMessage = MutableLiveData<String>()
    val displayList = mutableListOf<Device>()
    val lastSavedList = mutableListOf<Device>()

    /**
     * nextPage is the index of the next chunk to show, and pageCount is the number of chunks. Both
     * stay 0 until a non-empty list arrives.
     */
    private var nextPage = 0
    private var pageCount = 0

    var groupId: Int = 0
    var groupTitle: String = ""

    /**
     * The chunks are built only once, so a later incoming list does not split them again.
     */
    private var listChunks: List<List<Device>>? = null

    init {
        devicesRecallNeeded.value = false
    }

    fun setDevicesRecallStatus(status: Boolean) {
        devicesRecallNeeded.value = status
    }

    fun setIncomingDevicesList(items: List<Device>) {
        val list = items.toMutableList()
        allDevicesList.value = list
        // Every incoming device is kept for the save, so members on pages not yet shown stay.
        setLastSavedList(list)
        paginateAllList(list)
    }

    // Splits the incoming devices into pages of 100 and shows the first one
    private fun paginateAllList(items: MutableList<Device>?) {
        items?.let {
            if (items.size > 0 && listChunks == null) {
                listChunks = it.chunked(100)
                pageCount = listChunks!!.size
            }
        }
        // Nothing to page when the first list was empty, nor when its first page is already shown
        // (the same group handed again, e.g. after a rotation).
        if (listChunks == null || nextPage > 0) return
        // With nextPage at 0, both branches show chunk 0. For example, 250 devices give chunks of
        // 100, 100 and 50, so pageCount is 3, and after this step nextPage is 1.
        if (pageCount <= 1) {
            setPaginatedList(listChunks!![0].toMutableList())
        } else {
            setPaginatedList(listChunks!![nextPage].toMutableList())
        }
    }

    fun paginateList() {
        // Following the 250-device example, the next calls show chunk 1 and then chunk 2, and a
        // fourth call only logs. If nothing was ever chunked, pageCount is 0 and nothing is shown.
        if (pageCount > nextPage) {
            Log.e("chunked", "chunked list current page: $nextPage, all size $pageCount")
            setPaginatedList(listChunks!![nextPage].toMutableList())
        } else {
            Log.e("chunked", "chunked list ended")
        }
    }

    /**
     * displayList collects every page shown so far, and a new list copied from it is posted each
     * time; after two pages of the example it holds 200 devices.
     */
    private fun setPaginatedList(newList: MutableList<Device>) {
        val list = mutableListOf<Device>()
        displayList.addAll(newList)
        list.addAll(displayList)
        paginatedList.value = list

        nextPage++
    }

    private fun setLastSavedList(copy: List<Device>) {
        repository.setLastSavedList(copy)
    }

    fun getLastSavedListIDS(): ArrayList<Int> = repository.getLastSavedListIds()

    fun notifyViewAboutError(message: String?) {
        errorMessage.value = message
    }

    fun saveGroup(selectedTag: String) {
        // Any other tag does nothing.
        when (selectedTag) {
            "devices_groups_edit_existing" -> repository.updateGroup()
            "devices_groups_create_new" -> repository.createGroup()
        }
    }

    fun getErrorMessageObserver(): MutableLiveData<String> = errorMessage
}
