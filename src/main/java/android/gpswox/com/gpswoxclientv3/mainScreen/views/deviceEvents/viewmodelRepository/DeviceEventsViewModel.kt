/*
 * Holds one device's paged event list and the loading and error state that a screen observes.
 * getDeviceEvents resets the list and asks the repository for page 0, and the repository then
 * calls back either setLastPage and setDeviceEventsList or setErrorMessage. Each delivered page is
 * appended on a background thread and published as a fresh copy, after which nextPage advances and
 * isLoading is cleared. getNextPage asks for nextPage only while it does not exceed the last page
 * number.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceEvents.viewmodelRepository

import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DeviceEventsViewModel : ViewModel() {

    private var deviceId: Int = 0
    internal var isLoading = false
    private var lastPageNumber = 0
    internal var nextPage = 0
    private val deviceEventsRepository = DeviceEventsRepository(this)
    internal val deviceEvents = MutableLiveData<List<Event>>()
    private val errorMessage = MutableLiveData<String>()
    internal val deviceEventsList = ArrayList<Event>()

    /**
     * This always asks for page 0 and starts the list and the paging afresh, so a call for a
     * second device does not add to the first list.
     */
    fun getDeviceEvents(id: Int){
        this.deviceId = id
        this.deviceEventsList.clear()
        this.nextPage = 0

        deviceEventsRepository.getDeviceEvents(0, this.deviceId)
    }

    fun setLastPage(lastPage: Int){
        this.isLoading = true
        this.lastPageNumber = lastPage
    }

    /**
     * With lastPageNumber 2, pages 1 and 2 are requested in turn after page 0, and once nextPage
     * reaches 3 the call does nothing.
     */
    fun getNextPage(){
        if (lastPageNumber >= nextPage){
            this.isLoading = true
            deviceEventsRepository.getDeviceEvents(nextPage, deviceId)
        }
    }

    fun observeDeviceEventsList(): MutableLiveData<List<Event>> {

        return deviceEvents
    }

    fun setDeviceEventsList(eventsList: List<Event>){

        doAsync {

            this@DeviceEventsViewModel.deviceEventsList.addAll(eventsList)

            // A copy is posted so that observers never hold the list that later pages keep
            // growing.
            val finalList = arrayListOf<Event>()
            finalList.addAll(this@DeviceEventsViewModel.deviceEventsList)

            uiThread {
                this@DeviceEventsViewModel.deviceEvents.value = finalList
                this@DeviceEventsViewModel.nextPage += 1
                this@DeviceEventsViewModel.isLoading = false
            }
        }
    }

    fun setErrorMessage(message: String){

        this.isLoading = false

        this.errorMessage.value = message
    }

    fun observeErrorMessage(): MutableLiveData<String>{

        return this.errorMessage
    }

    fun isLoadingNewEvents(): Boolean{

        return this.isLoading
    }
}
