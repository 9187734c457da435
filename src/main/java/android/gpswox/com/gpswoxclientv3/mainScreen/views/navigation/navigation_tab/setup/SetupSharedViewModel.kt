/*
 * Holds the setup state shared by the setup screens: at construction it starts repository fetches,
 * accepts data through its set methods, and publishes that data as LiveData for fragments to
 * observe. Option lists (distance, capacity and altitude units, week start day, timezones) are
 * reordered on a background thread so the entry matching existingDataObject comes first. The paged
 * lists (drivers, events, GPRS and SMS templates) grow by one page per call. Group, DST and SMS
 * gateway choices are also copied into setupSaveObject, which a caller hands to postNewObject, and
 * the save result returns through onEditDataSuccess.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.setup.SaveSetupDataObject
import android.gpswox.com.gpswoxclientv3.models.setup.custom_events.CustomEventData
import android.gpswox.com.gpswoxclientv3.models.setup.driver.Data
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.DSTData
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.Group
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.Item
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.SmsGatewayData
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.Timezone
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.UnitsOfAltitude
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.UnitsOfCapacity
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.UnitsOfDistance
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.WeekStartDay
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.Weekday
import android.gpswox.com.gpswoxclientv3.models.setup.gprs_sms_template.TemplatesData
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SetupSharedViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The repository is given this view model as well as the application.
     */
    private val repo: SetupRepository = SetupRepository(this, app)

    /**
     * A single instance lives as long as the view model, so fields filled by one screen (groups,
     * DST, SMS gateway) are still present when another screen posts.
     */
    val setupSaveObject: SaveSetupDataObject = SaveSetupDataObject()
    private val errorMessage = MutableLiveData<String>()
    private val successBool = MutableLiveData<Boolean>()
    val existingDataObject = MutableLiveData<Item>()

    private val dstData = MutableLiveData<DSTData>()
    private val smsGatewayData = MutableLiveData<SmsGatewayData>()
    val unitsOfDistanceList = MutableLiveData<List<UnitsOfDistance>>()
    val unitsOfCapacityList = MutableLiveData<List<UnitsOfCapacity>>()
    val unitsOfAltitudeList = MutableLiveData<List<UnitsOfAltitude>>()
    val startWeekdaysList = MutableLiveData<List<WeekStartDay>>()
    private val weekdaysList = MutableLiveData<List<Weekday>>()
    val timezonesList = MutableLiveData<List<Timezone>>()
    private val groupsList = MutableLiveData<List<Group>>()
    val userDriversList = MutableLiveData<MutableList<Data>>()
    val customEventsDataList = MutableLiveData<List<CustomEventData>>()
    val userGprsTemplatesList = MutableLiveData<List<TemplatesData>>()
    val userSmsTemplatesList = MutableLiveData<List<TemplatesData>>()

    private val appInfo = MutableLiveData<String>()

    /**
     * Requests the first page of each paged list. isLoading stays false here, so a next-page call
     * made before a first page arrives is not blocked by it.
     */
    init {
        repo.fetchEditSetupData()
        repo.fetchDriversData()
        repo.fetchEvents()
        repo.fetchGprsTemplates()
        repo.fetchSmsTemplates()
    }

    fun getNavFragments(): Map<String, Fragment> {
        return repo.getNavFragments()
    }

    /**
     * Uses LiveData.setValue, so callers must be on the main thread.
     */
    fun setGlobalActivityError(errorMessage: String) {
        this.errorMessage.value = errorMessage
    }

    fun observeErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    /**
     * Only option lists passed in after this call are ordered by the new item; lists already
     * published keep their order.
     */
    fun setExistingDataItem(item: Item) {
        this.existingDataObject.value = item
    }

    fun observeExistingDataItem(): MutableLiveData<Item> {
        return existingDataObject
    }

    /**
     * The list is sorted in place and that same object is published. sortBy on a Boolean key puts
     * false before true and keeps the original order among equal keys. For example, ids [1, 2, 3]
     * with selected id 2 give keys [true, false, true], so the result is [2, 1, 3]. If no item
     * matches, the list is published unchanged. The size check only skips a sort that could not
     * move anything.
     */
    fun setUnitsOfDistanceFullList(unitsOfDistance: MutableList<UnitsOfDistance>) {
        doAsync {
            val selectedItem = unitsOfDistance.firstOrNull {
                it.id == existingDataObject.value?.unitOfDistance
            }

            selectedItem?.let {
                if (unitsOfDistance.size > 1)
                    unitsOfDistance.sortBy { it.id != selectedItem.id }
            }
            uiThread {
                unitsOfDistanceList.value = unitsOfDistance
            }
        }
    }
    /**
     * Same move-to-front step as the distance units, matched on the existing item's
     * unitOfCapacity.
     */
    fun setUnitsOfCapacityFullList(unitsOfCapacity: MutableList<UnitsOfCapacity>) {
        doAsync {
            val selectedItem = unitsOfCapacity.firstOrNull {
                it.id == existingDataObject.value?.unitOfCapacity
            }

            selectedItem?.let {
                if (unitsOfCapacity.size > 1)
                    unitsOfCapacity.sortBy { it.id != selectedItem.id }
            }
            uiThread {
                unitsOfCapacityList.value = unitsOfCapacity
            }
        }
    }
    /**
     * Same move-to-front step, matched on the existing item's unitOfAltitude.
     */
    fun setUnitsOfAltitudeFullList(unitsOfAltitude: MutableList<UnitsOfAltitude>) {
        doAsync {
            val selectedItem = unitsOfAltitude.firstOrNull {
                it.id == existingDataObject.value?.unitOfAltitude
            }

            selectedItem?.let {
                if (unitsOfAltitude.size > 1)
                    unitsOfAltitude.sortBy { it.id != selectedItem.id }
            }
            uiThread {
                unitsOfAltitudeList.value = unitsOfAltitude
            }
        }
    }

    /**
     * Same move-to-front step, matched on the existing item's weekStartDay.
     */
    fun setStartWeekdays(startWeekdays: MutableList<WeekStartDay>) {
        doAsync {
            val selectedItem = startWeekdays.firstOrNull {
                it.id == existingDataObject.value?.weekStartDay
            }

            selectedItem?.let {
                if (startWeekdays.size > 1)
                    startWeekdays.sortBy { it.id != selectedItem.id }
            }
            uiThread {
                startWeekdaysList.value = startWeekdays
            }
        }
    }

    fun setWeekdays(weekdays: List<Weekday>) {

    }

    /**
     * Same move-to-front step, matched on the existing item's timezoneId.
     */
    fun setTimezones(timezones: MutableList<Timezone>) {
        doAsync {
            val selectedItem = timezones.firstOrNull {
                it.id == existingDataObject.value?.timezoneId
            }

            selectedItem?.let {
                if (timezones.size > 1)
                    timezones.sortBy { it.id != selectedItem.id }
            }
            uiThread {
                timezonesList.value = timezones
            }
        }
    }

    /**
     * groupsList is updated at once. setupSaveObject.groups changes only after the Gson
     * serialization finishes on a background thread, so it holds its previous value until that
     * UI-thread callback runs.
     */
    fun setGroups(groups: List<Group>) {
        groupsList.value = groups
        doAsync {
            val groupsJson = Gson().toJson(groups)
            uiThread {
                setupSaveObject.groups = groupsJson
            }
        }
    }

    /**
     * When userDst is null, the save object gets empty strings for type and dates and 0 for the
     * country id. The full DST object is still published for observers.
     */
    fun setDayLightSavingTimeData(dstData: DSTData) {
        setupSaveObject.dst_type = dstData.userDst?.type ?: ""
        setupSaveObject.dst_country_id = dstData.userDst?.countryId ?: 0
        setupSaveObject.date_to = dstData.userDst?.dateTo ?: ""
        setupSaveObject.date_from = dstData.userDst?.dateFrom ?: ""
        this.dstData.value = dstData
    }

    fun observeUnitsOfDistanceData(): MutableLiveData<List<UnitsOfDistance>> {
        return unitsOfDistanceList
    }

    fun observeUnitsOfCapacityData(): MutableLiveData<List<UnitsOfCapacity>> {
        return unitsOfCapacityList
    }

    fun observeUnitsOfAltitudeData(): MutableLiveData<List<UnitsOfAltitude>> {
        return unitsOfAltitudeList
    }

    fun observeWeekStartDayData(): MutableLiveData<List<WeekStartDay>> {
        return startWeekdaysList
    }

    fun observeTimezoneData(): MutableLiveData<List<Timezone>> {
        return timezonesList
    }

    fun observeDstData(): MutableLiveData<DSTData> {
        return dstData
    }

    fun observeGroupsData(): MutableLiveData<List<Group>> {
        return groupsList
    }

    /**
     * One flag is shared by all four next-page methods. While any page is loading, a request for
     * any list is dropped, not queued. Each of the four set…Data methods clears it on the UI
     * thread.
     */
    var isLoading = false

    /**
     * The flag is set before the fetch starts, so repeated scroll triggers cause only one request
     * until setDriversData runs.
     */
    fun getNextUserDriversPage() {
        Log.e("nextPage", "drivers")
        if (!isLoading) {
            isLoading = true
            repo.fetchDriversData()
        }
    }

    fun getNextEventsPage(){
        Log.e("nextPage", "events")
        if (!isLoading){
            isLoading = true
            repo.fetchEvents()
        }
    }

    fun getNextGprsTemplatesPage(){
        Log.e("nextPage", "events")
        if (!isLoading){
            isLoading = true
            repo.fetchGprsTemplates()
        }
    }

    fun getNextSmsTemplatesPage(){
        Log.e("nextPage", "events")
        if (!isLoading){
            isLoading = true
            repo.fetchSmsTemplates()
        }
    }

    /**
     * The published list is the existing items followed by the new page. For example, existing [a,
     * b] plus page [c] gives [a, b, c]. With no value yet, it is just the page. Items are not
     * checked for duplicates, so a page delivered twice appears twice.
     */
    fun setDriversData(data: List<Data>) {
        doAsync {
            val list = ArrayList<Data>()
            // Like the other lists, a copy of the current driver list is appended to, so the
            // published list is never changed off the main thread.
            userDriversList.value?.toMutableList()?.let {
                it.addAll(data)
                list.addAll(it.toList())
            } ?: run {
                list.addAll(data)
            }
            uiThread {
                // isLoading is cleared together with the publish, so the next page can only be
                // requested once this page is visible.
                userDriversList.value = list
                isLoading = false
            }
        }
    }

    fun observeUserDriversData(): MutableLiveData<MutableList<Data>> {
        return userDriversList
    }

    /**
     * Appends the page to the events list the same way drivers are appended, then releases the
     * shared loading flag.
     */
    fun setEventsData(customEventData: List<CustomEventData>) {
        doAsync {
            val list = ArrayList<CustomEventData>()
            customEventsDataList.value?.toMutableList()?.let {
                it.addAll(customEventData)
                list.addAll(it.toList())
            } ?: run {
                list.addAll(customEventData)
            }
            uiThread {
                customEventsDataList.value = list
                isLoading = false
            }
        }
    }

    fun observeCustomEventsList(): MutableLiveData<List<CustomEventData>> {
        return customEventsDataList
    }

    /**
     * Appends a page of GPRS templates the same way as the other paged lists.
     */
    fun setGprsTemplatesData(gprsTemplates: List<TemplatesData>) {
        doAsync {
            val list = ArrayList<TemplatesData>()
            userGprsTemplatesList.value?.toMutableList()?.let {
                it.addAll(gprsTemplates)
                list.addAll(it.toList())
            } ?: run {
                list.addAll(gprsTemplates)
            }
            uiThread {
                userGprsTemplatesList.value = list
                isLoading = false
            }
        }
    }

    fun observeGprsTemplatesList(): MutableLiveData<List<TemplatesData>> {
        return userGprsTemplatesList
    }

    /**
     * Appends a page of SMS templates the same way as the other paged lists.
     */
    fun setSmsTemplatesData(smsTemplates: List<TemplatesData>) {
        doAsync {
            val list = ArrayList<TemplatesData>()
            userSmsTemplatesList.value?.toMutableList()?.let {
                it.addAll(smsTemplates)
                list.addAll(it.toList())
            } ?: run {
                list.addAll(smsTemplates)
            }
            uiThread {
                userSmsTemplatesList.value = list
                isLoading = false
            }
        }
    }

    fun observeSmsTemplatesList(): MutableLiveData<List<TemplatesData>> {
        return userSmsTemplatesList
    }

    /**
     * Copies the gateway URL, the gateway type and every parameter, including credentials and
     * custom headers, into setupSaveObject before publishing the object.
     */
    fun setSmsGatewayData(smsGatewayDataObj: SmsGatewayData) {
        setupSaveObject.sms_gateway_url = smsGatewayDataObj.smsGatewayUrl
        setupSaveObject.sms_gateway = smsGatewayDataObj.smsGateway
        setupSaveObject.request_method = smsGatewayDataObj.smsGatewayParams.requestMethod
        setupSaveObject.password = smsGatewayDataObj.smsGatewayParams.password
        setupSaveObject.username = smsGatewayDataObj.smsGatewayParams.username
        setupSaveObject.auth_id = smsGatewayDataObj.smsGatewayParams.authId
        setupSaveObject.auth_token = smsGatewayDataObj.smsGatewayParams.authToken
        setupSaveObject.senders_phone = smsGatewayDataObj.smsGatewayParams.sendersPhone
        setupSaveObject.customHeaders = smsGatewayDataObj.smsGatewayParams.customHeaders
        setupSaveObject.encoding = smsGatewayDataObj.smsGatewayParams.encoding
        smsGatewayData.value = smsGatewayDataObj
    }

    fun observeSmsGatewayData(): MutableLiveData<SmsGatewayData> {
        return smsGatewayData
    }

    /**
     * Sends whatever object is passed in, which need not be setupSaveObject.
     */
    fun postNewObject(savingObject: SaveSetupDataObject) {
        repo.postNewObject(savingObject)
    }

    /**
     * Receives the repository's save result and forwards it to observeSuccessStatus.
     */
    fun onEditDataSuccess(status: Boolean) {
        successBool.value = status
    }

    fun observeSuccessStatus(): MutableLiveData<Boolean> {
        return successBool
    }
}
