/*
 * Holds the state of a device history detail screen as LiveData that views observe, with the
 * repository calling back into it with results. setInfoData must run before getHistoryData or
 * fetchDeviceMessages, because both read the lateinit deviceData. prepareIncomingData splits one
 * history response into stored route items, a sensor picker list, the raw response and timeline
 * items. Graph points are rebuilt from the stored items each time a sensor is picked. Background
 * work runs in doAsync blocks and publishes through uiThread.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed

import android.app.Application
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.models.history.Item
import android.gpswox.com.gpswoxclientv3.models.history.SensorHistory
import android.gpswox.com.gpswoxclientv3.models.history.SensorsData
import android.gpswox.com.gpswoxclientv3.models.history.historyMessages.Data

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HistoryDetailsViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The repository gets this view model so it can push results back through prepareIncomingData,
     * setHistoryMessagesDataList and setGlobalActivityError.
     */
    private val repo = HistoryDetailsRepository(this, app)

    /**
     * Set only by setInfoData; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceData: HistorySelectActivity.DeviceHistoryData
    var isLoading = false
    var logClicked = false

    private val errorMessage = MutableLiveData<String>()
    private val historyResponse = MutableLiveData<HistoryResponse>()
    private val selectedRouteItem = MutableLiveData<Item>()
    internal val historyMessages = MutableLiveData<MutableList<Data>>()
    private val selectedLog = MutableLiveData<Data>()
    private val sensorSelector = MutableLiveData<MutableList<SensorHistory>>()
    /**
     * Grows with every prepareIncomingData call and is never cleared here, so graph data covers
     * all responses received so far.
     */
    private val itemsList = mutableListOf<Item>()
    private val selectedSensorData = MutableLiveData<MutableList<SensorsData>>()
    internal val timelineData = MutableLiveData<MutableList<Item>>()

    fun setInfoData(data: HistorySelectActivity.DeviceHistoryData) {
        deviceData = data
    }

    fun getHistoryData() {
        repo.getDeviceHistory(deviceData)
    }

    /**
     * Uses setValue, so callers must be on the main thread.
     */
    fun setGlobalActivityError(message: String) {
        errorMessage.value = message
    }

    fun observeGlobalErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun fetchDeviceMessages() {
        // Reset to false once setHistoryMessagesDataList publishes the list; the repository calls
        // it with no messages when there is no next page or the request fails.
        isLoading = true
        repo.fetchHistoryMessages(deviceData)
    }

    /**
     * Each call appends a page to the messages already published, so an empty page republishes the
     * same content and still clears isLoading.
     */
    fun setHistoryMessagesDataList(data: List<Data>) {
        doAsync {
            val list = mutableListOf<Data>()
            // A copy of the stored list is appended to, then copied into a new list, so observers
            // receive a different reference and the published list is never changed off the main
            // thread.
            val value = historyMessages.value?.toMutableList()

            // Null only before the first page is published, in which case the page alone becomes
            // the list.
            if (value != null) {
                value.addAll(data)
                list.addAll(value.toList())
            } else {
                list.addAll(data)
            }

            uiThread {
                historyMessages.value = list
                isLoading = false
            }
        }
    }

    fun observeHistoryMessagesData(): MutableLiveData<MutableList<Data>> {
        return historyMessages
    }

    fun setSelectedLog(selectedData: Data) {
        selectedLog.value = selectedData
    }

    fun observeSelectedLog(): MutableLiveData<Data> {
        return selectedLog
    }


    // after device tracking data was received run operations on it
    fun prepareIncomingData(respObj: HistoryResponse) {
        // setItems must come first, because setGraphSelectorData selects speed right away and that
        // reads itemsList. The LiveData writes here use setValue, so this must be called on the
        // main thread.
        setItems(respObj.items)
        setGraphSelectorData(respObj.sensors)
        setHistoryResponse(respObj)
        setItemsForTimeline(respObj)
    }

    private fun setItemsForTimeline(respObj: HistoryResponse) {
        doAsync {
            // Changes the response's own items in place, copying the response's device, images and
            // itemClass onto each one for the timeline rows.
            respObj.items.forEach { item ->
                item.device = respObj.device
                item.images = respObj.images
                item.itemClass = respObj.itemClass
            }

            uiThread {
                // Publishes the same list object that the response published to historyResponse
                // holds.
                timelineData.value = respObj.items
            }
        }
    }

    fun observeItemsForTimeline(): MutableLiveData<MutableList<Item>> {
        return timelineData
    }

    private fun setHistoryResponse(response: HistoryResponse) {
        historyResponse.value = response
    }

    fun observeHistoryResponse(): MutableLiveData<HistoryResponse> {
        return historyResponse
    }

    private fun setItems(items: List<Item>) {
        itemsList.addAll(items)
    }

    private fun setGraphSelectorData(sensors: List<SensorHistory>) {
        // Speed and altitude always lead the picker, ahead of the response's own sensors. For
        // example, sensors [fuel] give [speed, altitude, fuel], with speed selected.
        val sensorSpeed = SensorHistory("speed", "Speed", "-")
        val sensorAltitude = SensorHistory("altitude", "Altitude", "-")

        val sensorsList = mutableListOf<SensorHistory>()

        sensorsList.add(sensorSpeed)
        sensorsList.add(sensorAltitude)
        sensorsList.addAll(sensors)

        sensorSelector.value = sensorsList
        setSelectedSensorForGraph(sensorSpeed)
    }

    fun observeSensorsSelects(): MutableLiveData<MutableList<SensorHistory>> {
        return sensorSelector
    }

    /**
     * Visits every sub-item of every stored item and takes the first sensor entry whose id matches
     * the pick. That entry's date is set to the sub-item's time, and sub-items with no match are
     * skipped. For example, 5 sub-items of which 4 carry speed give 4 points.
     */
    fun setSelectedSensorForGraph(selectedValue: SensorHistory) {
        val preparedSensors = mutableListOf<SensorsData>()

        itemsList.forEach {
            it.items.forEach { subItem ->
                val checkedSensorData = subItem.sensorsData.find { sensorData -> sensorData.id == selectedValue.id }
                if (checkedSensorData != null) {
                    checkedSensorData.date = subItem.time
                    preparedSensors.add(checkedSensorData)
                }
            }
        }

        selectedSensorData.value = preparedSensors
    }

    fun observeSelectedSensorsList(): MutableLiveData<MutableList<SensorsData>> {
        return selectedSensorData
    }


    /**
     * Null is accepted and published, which clears the selection for observers.
     */
    fun selectedRouteItem(selected: Item?) {
        selectedRouteItem.value = selected
    }

    fun observeSelectedRouteItem(): MutableLiveData<Item> {
        return selectedRouteItem
    }
}
