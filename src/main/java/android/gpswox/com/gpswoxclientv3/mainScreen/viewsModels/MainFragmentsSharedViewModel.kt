/*
 * Shares state among the main screen's fragments, each piece in its own LiveData: map type, drawer
 * and bottom navigation visibility, the chosen notification event, geofences, device groups and
 * devices, points of interest and error text. Fetch calls go to MainScreenRepository, which
 * receives this view model when it is built. The public setters let results be written back, and
 * because they write with value they must be called on the main thread. Device group lists restore
 * a remembered group from ShPref before the groups go on to marker preparation. After
 * startDevicesUpdater, a java.util.Timer asks the repository for device updates until
 * cancelDevicesUpdater stops it.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels

import android.app.Application
import android.gpswox.com.gpswoxclientv3.mainScreen.repositorys.MainScreenRepository
import android.gpswox.com.gpswoxclientv3.models.SelectableTypeImage
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.MapIcon

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import java.util.Timer
import java.util.TimerTask

import net.alexandroid.shpref.ShPref

class MainFragmentsSharedViewModel(application: Application)
    : AndroidViewModel(application){

    private val mMainScreenRepository: MainScreenRepository
    private val mapType = MutableLiveData<Int>()

    private val disableDrawers = MutableLiveData<Boolean>()
    private val showBottomNavigation = MutableLiveData<Boolean>()
    private val navigationButtonId = MutableLiveData<Int>()
    private val selectedEvent = MutableLiveData<Event>()

    private val geofencesItems = MutableLiveData<List<Geofence>>()
    private val devicesItems = MutableLiveData<List<DevicesCallResult>>()
    private val selectedGroup = MutableLiveData<DevicesCallResult>()
    private val devicesItemsForEditAdd = MutableLiveData<DevicesCallResult>()

    private val errorMessage = MutableLiveData<String>()
    private val shouldNavigateToDevices = MutableLiveData<Boolean>()
    private val selectedDevice = MutableLiveData<Device>()
    private val editingDevice = MutableLiveData<Device>()
    private val updatedSelectedDevice = MutableLiveData<Device>()

    private val allDevices = MutableLiveData<List<Device>>()

    /**
     * Polling waits 10 s (10000 ms) before the first device update, then repeats every 5 s (5000
     * ms).
     */
    private val firstUpdateDelay = 10000L
    private val updatePeriod = 5000L
    /**
     * Set only by startDevicesUpdater, so cancelDevicesUpdater must not run before it or the
     * lateinit access throws.
     */
    private lateinit var timerTaskUpdateDevices: Timer

    private val poisList = MutableLiveData<List<MapIcon>>()

    var deviceActive = MutableLiveData<Device>()

    init {
        // The repository must exist before setMapType, which reads the stored type from it and
        // writes it back.
        mMainScreenRepository = MainScreenRepository(application, this)
        setMapType(mMainScreenRepository.mapType)
        // Starts false so observers get a defined value instead of null.
        shouldNavigateToDevices.value = false
    }

    fun getMapType(): MutableLiveData<Int> {
        return mapType
    }

    fun setShouldNavigateToDevices(status: Boolean){
        shouldNavigateToDevices.value = status
    }

    fun getShouldNavigateToDevices(): MutableLiveData<Boolean>{
        return shouldNavigateToDevices
    }

    /**
     * Unlike getMapType, this re-reads the repository's stored type and pushes it to observers
     * before returning.
     */
    fun getStoredMapType(): LiveData<Int> {
        mapType.value = mMainScreenRepository.mapType
        return mapType
    }

    /**
     * Takes Int? but asserts non-null with !!, so a null updates the LiveData and then throws
     * NullPointerException before the repository is written.
     */
    fun setMapType(mapType: Int?) {
        this.mapType.value = mapType
        mMainScreenRepository.setMapType(mapType!!)
    }

    /**
     * These pass through LiveData owned by the repository rather than fields held here.
     */
    fun getMapTypesList(): MutableLiveData<List<SelectableTypeImage>> {
        return mMainScreenRepository.getMapTypes()
    }

    fun setMapTypesList(typesList: List<SelectableTypeImage>) {
        mMainScreenRepository.setMapTypes(typesList)
    }

    fun getMapUtilitiesList(): MutableLiveData<List<SelectableTypeImage>> {
        return mMainScreenRepository.getMapUtilities()
    }

    fun updateUtilitiesSelections(item: SelectableTypeImage) {
        mMainScreenRepository.updateUtilitiesSelections(item)
    }

    fun geofencesStatus(): MutableLiveData<Boolean> {
        return mMainScreenRepository.geofencesStatus()
    }

    fun tailsStatus(): MutableLiveData<Boolean> {
        return mMainScreenRepository.tailsStatus()
    }

    fun setNotificationClick(event: Event?) {
        selectedEvent.value = event
    }

    fun getSelectedEvent(): MutableLiveData<Event> {
        return selectedEvent
    }

    fun setGeofences(items: List<Geofence>) {
        geofencesItems.value = items
    }

    fun geofences(): MutableLiveData<List<Geofence>> {
        return geofencesItems
    }

    fun fetchGeofences(){
        mMainScreenRepository.fetchGeofences()
    }

    fun setErrorMessage(localizedMessage: String?) {
        errorMessage.value = localizedMessage
    }

    fun errorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun fetchDevices() {
        mMainScreenRepository.fetchDevices()
    }

    fun setDevicesDataList(itemsList: List<DevicesCallResult>) {
        devicesItems.value = itemsList

        // Restore the previously selected group, or fall back to the first one
        val selectedGroupId = ShPref.getInt("selectedGroupId", 0)
        // Example: a stored id of 7 with groups whose ids are 3 and 7 selects the second group. If
        // nothing matches, including the default 0 when no id is stored, the first group is
        // chosen. An empty list leaves the current selection as it was.
        val selectedGroup = itemsList.find { selectedGroupId == it.id }
        if (selectedGroup != null){
            setSelectedGroup(selectedGroup)
        } else {
            if (itemsList.isNotEmpty()){
                setSelectedGroup(itemsList[0])
            }
        }
        // Runs for every list, empty or not, after the selection has been updated.
        prepareDevicesForMarkers(itemsList)
    }

    private fun prepareDevicesForMarkers(itemsList: List<DevicesCallResult>) {
        mMainScreenRepository.prepareDevicesForMarkers(itemsList)
    }

    fun setSelectedGroup(devicesCallResult: DevicesCallResult?) {
        // Storing the id lets the next setDevicesDataList restore this group. A null argument
        // stores a null id and clears the LiveData.
        ShPref.put("selectedGroupId", devicesCallResult?.id)
        selectedGroup.value = devicesCallResult
    }

    fun getSelectedGroup(): MutableLiveData<DevicesCallResult> {
        return selectedGroup
    }

    fun getDevicesCallResult(): MutableLiveData<List<DevicesCallResult>> {
        return devicesItems
    }

    fun setDevicesCallResult(devicesCallResult: DevicesCallResult?) {
        // Null is ignored, so observers keep the last group given for add or edit.
        if (devicesCallResult != null) {
            devicesItemsForEditAdd.value = devicesCallResult
        }
    }

    fun getDevicesCallResultForSaveEdit(): MutableLiveData<DevicesCallResult> {
        return devicesItemsForEditAdd
    }

    fun setSelectedDevice(device: Device?) {
        selectedDevice.value = device
    }

    fun observeSelectedDevice(): MutableLiveData<Device> {
        return selectedDevice
    }

    fun observeEditingDevice(): MutableLiveData<Device> {
        return editingDevice
    }

    fun setEditingDevice(device: Device) {
        editingDevice.value = device
    }
    
    fun setDevicesMarkersList(listOfDevices: List<Device>) {
        allDevices.value = listOfDevices
    }

    fun observeDevicesListForMarkers(): MutableLiveData<List<Device>>{
        return allDevices
    }

    fun disableDrawer(disable: Boolean) {
        disableDrawers.value = disable
    }

    fun observeDrawersStatus(): MutableLiveData<Boolean> {
        return disableDrawers
    }

    fun showBottomNavigation(show: Boolean) {
        showBottomNavigation.value = show
    }

    fun observeBottomNavigationStatus(): MutableLiveData<Boolean> {
        return showBottomNavigation
    }

    fun setOnNavigationButtonClick(id: Int) {
        navigationButtonId.value = id
    }

    fun observeNavigationFabsClicks(): MutableLiveData<Int> {
        return navigationButtonId
    }

    fun startDevicesUpdater(){
        // Each call builds a new Timer and the field keeps only the latest one. A cancelled Timer
        // cannot be scheduled again, so reuse would not work.
        timerTaskUpdateDevices = Timer()
        timerTaskUpdateDevices.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread, not the main thread.
                updateDevicesRequest()
            }
        }, firstUpdateDelay, updatePeriod)
    }

    private fun updateDevicesRequest() {
        mMainScreenRepository.updateDevicesRequest()
    }

    fun cancelDevicesUpdater() {
        timerTaskUpdateDevices.cancel()
        // After cancel stops future runs, purge removes the cancelled tasks from the Timer's
        // queue.
        timerTaskUpdateDevices.purge()
    }

    fun setSelectedUpdatedDevice(updatedDevice: Device) {
        updatedSelectedDevice.value = updatedDevice
    }

    fun observeSelectedDeviceNewInfo(): MutableLiveData<Device> {
        return updatedSelectedDevice
    }

    fun fetchUserPois() {
        mMainScreenRepository.fetchUserPois()
    }

    fun setLoadedPoisList(loadedPois: MutableList<MapIcon>) {
        poisList.value = loadedPois
    }

    fun observePoisList(): MutableLiveData<List<MapIcon>> {
        return poisList
    }

    fun observePoisStatus(): MutableLiveData<Boolean>{
        return mMainScreenRepository.getPoisObserver()
    }

}
