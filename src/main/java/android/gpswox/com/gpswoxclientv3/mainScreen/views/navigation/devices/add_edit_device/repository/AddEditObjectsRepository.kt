/*
 * Keeps the form state for adding or editing a tracked device and sends it to the server. One
 * DeviceCreationModel is filled from an existing Device by setEditingDevice, then changed through
 * property accessors and position-based setters as the user edits. createDevice or updateDevice
 * turns a model into a map, posts it, and reports success or an error message through the shared
 * view model. Group, timezone and fuel measurement lists come from the local database through
 * prepareFieldsData. The position-based setters and the title lookups read those lists, so they
 * have nothing to work with until that load has finished.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.repository

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DeviceCreationModel
import android.gpswox.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceFuelMeasurement
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceGroup
import android.gpswox.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.gpswox.com.gpswoxclientv3.models.edit_device.Timezone
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.gpswox.com.gpswoxclientv3.utils.database.daos.DevicesEditDao
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log

import com.fasterxml.jackson.databind.ObjectMapper

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddEditObjectsRepository(private val appContext: Context, val viewModel: AddEditSharedViewModel) {

    /**
     * The database is opened with the application context passed in, and its DAO supplies the
     * cached group, timezone and measurement data.
     */
    private val database = AppDatabase.getDatabase(appContext)
    internal val devicesEditDao: DevicesEditDao = database.deviceEditDao()

    /**
     * Stays 0 until setEditingDevice receives a device with an id, so 0 is what getDeviceId
     * returns while creating a device.
     */
    private var deviceID = 0

    /**
     * The full entries are kept beside the title lists so a position picked from a title list can
     * be turned back into an id.
     */
    private var devicesGroups = mutableListOf<DeviceGroup>()
    private var timezones = mutableListOf<Timezone>()
    private var measurement = mutableListOf<DeviceFuelMeasurement>()

    /**
     * Replaced by a new list on each load rather than filled in place, so a caller holding an
     * earlier reference keeps the old titles.
     */
    var devicesGroupsTitles = mutableListOf<String>()
        private set
    var timezonesTitles = mutableListOf<String>()
        private set
    private var measurementTitles = mutableListOf<String>()

    /**
     * Starts as a blank Device and is replaced by setEditingDevice, which can also set it to null.
     */
    private var deviceEditable: Device? = Device()

    /**
     * The single model that every accessor below reads and writes, and the object
     * getDeviceCreationModel hands out.
     */
    private var device = DeviceCreationModel()


    //Prepare groups and timezones and measurement
    fun prepareFieldsData(){
        // The DAO query runs on a background thread, and uiThread posts the list updates back to
        // the main thread, so the lists are only replaced there.
        doAsync {

            // Null when no edit data is cached, in which case nothing is replaced and the lists
            // stay as they were.
            val deviceData:EditDeviceResponse? = devicesEditDao.getAllEditData()

            uiThread {

                    deviceData?.let {

                            // Groups are skipped when null, while timezones and measurements are
                            // passed on without a null check.
                            it.deviceGroups?.let { deviceGroups ->
                                setObjectGroups(deviceGroups.toMutableList())
                            }


                            setTimezones(it.timezones)
                            setMeasurements(it.deviceFuelMeasurements)



                }
            }
        }
    }



    internal fun setMeasurements(measurements: List<DeviceFuelMeasurement>){
        // Titles are built from the copied list in the same order, so index i means the same
        // measurement in both lists.
        measurement = measurements.toMutableList()
        measurementTitles = measurement.map { it.title }.toMutableList()
    }

    internal fun setObjectGroups(objectGroups: MutableList<DeviceGroup>){
        devicesGroups = objectGroups

        // Groups with id 5 "Trucks" and id 9 "Vans" give the titles ["Trucks", "Vans"], and
        // position 1 then maps to id 9 in setDeviceGroup.
        devicesGroupsTitles = devicesGroups.map {
            it.title
        }.toMutableList()
    }

    internal fun setTimezones(devicesTimezones: List<Timezone>){
        timezones = devicesTimezones.toMutableList()
        // Timezone titles are taken from value, while getTimeAdjust shows the entry's title field.
        timezonesTitles = timezones.map {
            it.value
        }.toMutableList()
    }

    /**
     * Fields are copied only when the device and its id are both non-null; otherwise the model and
     * deviceID keep their earlier values, though deviceEditable is still replaced.
     */
    fun setEditingDevice(editDevice: Device?) {
        deviceEditable = editDevice
        if (editDevice != null) {
            if (editDevice.id != null) {
                deviceID = deviceEditable!!.id
                // A field the device lacks keeps the empty or zero default.
                device.tail_color = deviceEditable!!.device_data?.tail_color ?: ""
                device.name = deviceEditable!!.name ?: ""
                // The IMEI and the expiration date are turned into text with toString before being
                // stored.
                device.imei = deviceEditable!!.device_data?.imei?.toString() ?: ""
                device.expiration_date = deviceEditable!!.device_data?.expiration_date?.toString() ?: ""
                device.icon_id = deviceEditable!!.device_data?.icon_id ?: 0
                device.fuel_measurement_id = deviceEditable!!.device_data?.fuel_measurement_id ?: 0
                device.tail_length = deviceEditable!!.device_data?.tail_length ?: 0
                device.min_moving_speed = deviceEditable!!.device_data?.min_moving_speed ?: 0
                device.min_fuel_fillings = deviceEditable!!.device_data?.min_fuel_fillings ?: 0
                device.min_fuel_thefts = deviceEditable!!.device_data?.min_fuel_thefts ?: 0
                device.fuel_quantity = deviceEditable!!.device_data?.fuel_quantity ?: ""
                device.fuel_price = deviceEditable!!.device_data?.fuel_price ?: ""
                device.group_id = deviceEditable!!.device_data?.group_id ?: 0
                device.device_icons_type = deviceEditable!!.device_data?.icon_type ?: ""
                device.timezone_id = deviceEditable!!.device_data?.timezone_id ?: 0
                // The four icon colours come from icon_colors, not device_data, and each falls
                // back to an empty string on its own.
                device.icon_moving = deviceEditable!!.icon_colors?.moving ?: ""
                device.icon_stopped = deviceEditable!!.icon_colors?.stopped ?: ""
                device.icon_offline = deviceEditable!!.icon_colors?.offline ?: ""
                device.icon_engine = deviceEditable!!.icon_colors?.engine ?: ""
                device.sim_number = deviceEditable!!.device_data?.sim_number ?: ""
                device.vin = deviceEditable!!.device_data?.vin ?: ""
                device.device_model = deviceEditable!!.device_data?.device_model ?: ""
                device.plate_number = deviceEditable!!.device_data?.plate_number ?: ""
                device.registration_number = deviceEditable!!.device_data?.registration_number ?: ""
                device.object_owner = deviceEditable!!.device_data?.object_owner ?: ""
                // Notes are always cleared rather than copied from the device being edited.
                device.additional_notes = ""
            }
        }
    }


    /**
     * This and the following accessors read and write straight through to the model without any
     * checks.
     */
    var deviceName: String
        get() {
             return device.name
        }
        set(value) {
            device.name = value
        }

    var deviceImei: String
        get() {
            return device.imei
        }
        set(value) {
            device.imei = value
        }

    var deviceExpirationDate: String
        get() {
            return device.expiration_date
        }
        set(value) {
            device.expiration_date = value
        }

    var deviceSimNumber: String
        get() {
            return device.sim_number
        }
        set(value) {
            device.sim_number = value
        }

    var deviceModel: String
        get() {
            return device.device_model
        }
        set(value) {
            device.device_model = value
        }

    /**
     * Read-only as a property; changes go through setPlateNumber instead.
     */
    val devicePlateNumber: String
        get() {
            return device.plate_number
        }

    fun setPlateNumber(plateNr: String) {
        device.plate_number = plateNr
    }

    val deviceVin: String
        get() {
            return device.vin
        }

    fun setVin(vin: String) {
        device.vin = vin
    }

    var regNumber: String
        get() {
            return device.registration_number
        }
        set(value) {
            device.registration_number = value
        }

    var objectOwner: String
        get() {
            return device.object_owner
        }
        set(value) {
            device.object_owner = value
        }

    /**
     * Stored in fuel_quantity as text, not as a number.
     */
    var kmPerLiter: String
        get() {
            return device.fuel_quantity
        }
        set(value) {
            device.fuel_quantity = value
        }

    var costPerLiter: String
        get() {
            return device.fuel_price
        }
        set(value) {
            device.fuel_price = value
        }

    val additionalNotes: String
        get() {
            return device.additional_notes
        }

    fun setAdditionalNote(additionalNote: String) {
        device.additional_notes = additionalNote
    }

    var minMovingSpeed: Int
        get() {
            return device.min_moving_speed
        }
        set(value) {
            device.min_moving_speed = value
        }

    /**
     * Reads min_fuel_fillings, which setMinFuelDiff writes.
     */
    val deviceMinFuelDiff: Int
        get() {
            return device.min_fuel_fillings
        }

    fun setMinFuelDiff(minFuelDiff: Int) {
        device.min_fuel_fillings = minFuelDiff
    }

    var minFuelThefts: Int
        get() {
            return device.min_fuel_thefts
        }
        set(value) {
            device.min_fuel_thefts = value
        }

    var tailLength: Int
        get() {
            return device.tail_length
        }
        set(value) {
            device.tail_length = value
        }

    var tailColor: String
        get() {
            return device.tail_color
        }
        set(value) {
            device.tail_color = value
        }

    fun getMeasurement(): String {

        // Falls back to "Default" when no measurement has the stored id, for example when the id
        // is 0 and no entry has id 0, or when the lists have not loaded yet.
        return measurement.firstOrNull { it.id == device.fuel_measurement_id }?.title ?: "Default"
    }

    fun getTimeAdjust(): String {

        // A nonzero id returns the matching title, or an empty string if no timezone matches. Only
        // an id of 0 leads to "Default".
        if (device.timezone_id != 0) {

            return timezones.firstOrNull { it.id == device.timezone_id }?.title ?: ""
        }else{
            device.timezone_id = 0
        }

        return "Default"

    }

    /**
     * Every group is checked and the last match wins; an id of 0 or an id with no match gives
     * "Ungrouped".
     */
    fun getGroup(): String {
        var name = "Ungrouped"
        if (device.group_id != 0) {
            for (group in devicesGroups) {
                if (group.id == device.group_id) {
                    name = group.title
                }
            }
        }
        return name
    }

    /**
     * The position must be a valid index into the loaded list, or the lookup throws
     * IndexOutOfBoundsException.
     */
    fun setMeasurementId(position: Int) {
        Log.e("device", "Selected measurement --->>> Title: ${measurement[position].title} Id: ${measurement[position].id}")
        device.fuel_measurement_id = measurement[position].id
    }

    fun setTimeAdjust(position: Int) {
        Log.e("device", "Selected timezone --->>> Title: ${timezones[position].title} Id: ${timezones[position].id}")
        device.timezone_id = timezones[position].id
    }

    fun setDeviceGroup(position: Int) {
        val group = devicesGroups[position]
        Log.e("device", "Selected group --->>> Title: ${group.title} Id: ${group.id}")
        device.group_id = group.id
    }

    fun getDeviceId(): Int {
        return deviceID
    }

    fun getDeviceIconId(): Int {
        return device.icon_id
    }

    /**
     * The icon type and id are always set together, so the pair stays consistent.
     */
    fun setDeviceIconId(type: String, iconId: Int) {
        Log.e("iconId", "id:::: " + iconId)
        Log.e("iconId", "type:::: " + type)
        device.device_icons_type = type
        device.icon_id = iconId
    }

    /**
     * Marks the icon type as "arrow" and copies all four state colours from the picker's model.
     */
    fun setDeviceArrowInfo(arrowData: ArrowsColorsModel){
        setDeviceIconId("arrow", arrowData.icon_id)
        device.icon_engine = arrowData.icon_engine
        device.icon_moving = arrowData.icon_moving
        device.icon_offline = arrowData.icon_offline
        device.icon_stopped = arrowData.icon_stopped
        Log.e("arrow", "setup finished, exmpl: engine color " + device.icon_engine)
    }

    /**
     * Only non-empty colours overwrite the fields, so a colour that was never set keeps the value
     * a new ArrowsColorsModel starts with.
     */
    fun getDeviceArrowColorModel():ArrowsColorsModel{
        var model: ArrowsColorsModel = ArrowsColorsModel()

        if (device.icon_engine != "") {
            model.icon_engine = device.icon_engine
        }
        if (device.icon_moving != "") {
            model.icon_moving = device.icon_moving
        }
        if (device.icon_offline != "") {
            model.icon_offline = device.icon_offline
        }
        if (device.icon_stopped != "") {
            model.icon_stopped = device.icon_stopped
        }
        return  model
    }

    fun getDeviceCreationModel(): DeviceCreationModel{
        // Returns the same instance rather than a copy, so later edits through the accessors also
        // show in it.
        return device
    }


    /**
     * Works on the id and model passed in, not on deviceID or the repository's own model. Jackson
     * turns the model's properties into a map that is sent as the request fields.
     */
    fun updateDevice(deviceId: Int, device: DeviceCreationModel) {
        val objectMap = ObjectMapper().convertValue(device, Map::class.java)

        val map = objectMap.toMap() as Map<String, Any>

        val manager = NetworkingManager()

        // The call is queued and runs asynchronously; the result arrives in one of the two
        // callbacks below.
        manager.editDevice(deviceId,map).enqueue(object: Callback<Void>{
            // Reached on network or I/O failures. The message passed on is the throwable's
            // localized message, which can be null.
            override fun onFailure(call: Call<Void>, t: Throwable) {
                viewModel.setErrorMessage(t.localizedMessage)
            }

            // HTTP error statuses arrive here rather than in onFailure, so handleResponse checks
            // the status.
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                handleResponse(response)
            }
        })
    }

    fun createDevice(device: DeviceCreationModel) {

        val objectMap = ObjectMapper().convertValue(device, Map::class.java)

        // Unlike updateDevice, this cast allows null values in the map.
        val map = objectMap.toMap() as Map<String, Any?>

        val manager = NetworkingManager()

        manager.createDevice(map).enqueue(object: Callback<Void>{
            override fun onFailure(call: Call<Void>, t: Throwable) {
                viewModel.setErrorMessage(t.localizedMessage)
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                handleResponse(response)
            }
        })
    }

    /**
     * A successful status reports true to the view model. Otherwise the error body is turned into
     * a message by NetworkingHelper, and a generic string resource is used when there is no body.
     */
    private fun handleResponse(response: Response<Void>) {
        if (response.isSuccessful) {
            viewModel.setCallResponse(true)
        }else{
            response.errorBody()?.let {
                viewModel.setErrorMessage(NetworkingHelper.handleErrorBody(it))
            } ?: run {
                viewModel.setErrorMessage(appContext.getString(R.string.something_wrong))
            }
        }
    }

}
