/*
 * Holds the add/edit device form for fragments sharing one activity, keeping every field in
 * AddEditObjectsRepository and passing reads and writes straight through to it. The repository is
 * built with this view model itself, and its prepareFieldsData runs once in init, before any
 * setter can be called. Three LiveData streams carry state out: the Save-button flag, and a call
 * status and an error message that change only through setCallResponse and setErrorMessage. Saving
 * is split into createDevice and updateDevice, both taking a DeviceCreationModel such as the one
 * getDeviceInfo returns.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device

import android.app.Application
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.repository.AddEditObjectsRepository
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DeviceCreationModel
import android.gpswox.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.util.regex.Pattern

class AddEditSharedViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * Receives this view model as well as the application. Kotlin runs property initialisers and
     * init blocks in source order, so this field must stay above init, which uses it.
     */
    private val repository = AddEditObjectsRepository(app, this)

    /**
     * These backing fields are private, but the observe methods return them as MutableLiveData, so
     * holders can also write to them.
     */
    private val saveButtonStatus = MutableLiveData<Boolean>()
    private val callStatus = MutableLiveData<Boolean>()
    private val errorMessage = MutableLiveData<String>()


    init {
        repository.prepareFieldsData()
    }

    fun checkColor(color: String): Boolean {
        // Only lowercase hex is accepted, and matches() needs the whole string to fit. For
        // example, "#a1f" and "#ff8800cc" pass, "#FF8800" fails on case and "#ff88" fails with
        // four digits. The pattern is recompiled on every call.
        val pattern: Pattern = Pattern.compile("#([0-9a-f]{3}|[0-9a-f]{6}|[0-9a-f]{8})")
        val matcher = pattern.matcher(color)
        return matcher.matches()
    }

    /**
     * Null is passed to the repository unchanged. The Save flag is then recomputed from whatever
     * name and IMEI the repository now holds, so loading an existing device can enable Save at
     * once.
     */
    fun setEditingDevice(device: Device?) {
        repository.setEditingDevice(device)
        updateSaveButtonStatus()
    }

    fun setDeviceName(name: String) {
        repository.deviceName = name
        updateSaveButtonStatus()
    }

    /**
     * Save is enabled only when the name is neither null nor empty and the IMEI is not empty. For
     * example, name "Truck" with IMEI "" gives false. Only setEditingDevice, setDeviceName and
     * setDeviceImei recompute this, so other setters never change the button state.
     */
    private fun updateSaveButtonStatus() {
        saveButtonStatus.value =
            (getDeviceName() != null && getDeviceName() != "") && (getDeviceImei() != "")
    }

    fun observeSaveButtonStatus(): MutableLiveData<Boolean> {
        return saveButtonStatus
    }

    fun setDeviceImei(imei: String) {
        repository.deviceImei = imei
        updateSaveButtonStatus()
    }

    fun setDeviceExpirationDate(expirationDate: String) {
        repository.deviceExpirationDate = expirationDate
    }

    fun setDeviceSimNumber(simNr: String) {
        repository.deviceSimNumber = simNr
    }

    fun setDeviceModel(deviceModel: String) {
        repository.deviceModel = deviceModel
    }

    /**
     * VIN, plate number, note and minimum fuel difference are written through repository methods
     * but read back through properties with other names: deviceVin, devicePlateNumber,
     * additionalNotes and deviceMinFuelDiff.
     */
    fun setVin(vin: String) {
        repository.setVin(vin)
    }

    fun setRegNumber(regNumber: String) {
        repository.regNumber = regNumber
    }

    fun setObjectOwner(owner: String) {
        repository.objectOwner = owner
    }

    fun setKmPerLiter(kmPerLiter: String) {
        repository.kmPerLiter = kmPerLiter
    }

    fun setCostPerLiter(costPerLiter: String) {
        repository.costPerLiter = costPerLiter
    }

    fun setPlateNumber(plateNr: String) {
        repository.setPlateNumber(plateNr)
    }

    fun setAdditionalNote(note: String) {
        repository.setAdditionalNote(note)
    }

    fun setMinFuelDiff(minFuelDiff: Int) {
        repository.setMinFuelDiff(minFuelDiff)
    }

    fun setMinFuelThefts(minFuelThefts: Int) {
        repository.minFuelThefts = minFuelThefts
    }

    fun setMinMovingSpeed(minMovingSpeed: Int) {
        repository.minMovingSpeed = minMovingSpeed
    }

    fun setTailLength(length: Int) {
        repository.tailLength = length
    }

    fun setTailColor(color: String) {
        repository.tailColor = color
    }

    fun getDeviceName(): String {
        return repository.deviceName
    }

    fun getDeviceImei(): String {
        return repository.deviceImei
    }

    fun getDeviceExpirationDate(): String {
        return repository.deviceExpirationDate
    }

    fun getDeviceSimNumber(): String {
        return repository.deviceSimNumber
    }

    fun getDeviceModel(): String {
        return repository.deviceModel
    }

    fun getDevicePlateNumber(): String {
        return repository.devicePlateNumber
    }

    fun getDeviceVin(): String {
        return repository.deviceVin
    }

    fun getRegNumber(): String {
        return repository.regNumber
    }

    fun getObjectOwner(): String {
        return repository.objectOwner
    }

    fun getKmPerLiter(): String {
        return repository.kmPerLiter
    }

    fun getCostPerLiter(): String {
        return repository.costPerLiter
    }

    fun getAdditionalNotes(): String {
        return repository.additionalNotes
    }

    fun getMinMovingSpeed(): Int {
        return repository.minMovingSpeed
    }

    fun getDeviceMinFuelDiff(): Int {
        return repository.deviceMinFuelDiff
    }

    fun getMinFuelThefts(): Int {
        return repository.minFuelThefts
    }

    fun getTailColor(): String {
        return repository.tailColor
    }

    fun getTailLength(): Int {
        return repository.tailLength
    }

    fun getMeasurement(): String {
        return repository.getMeasurement()
    }

    fun getTimeAdjust(): String {
        return repository.getTimeAdjust()
    }

    /**
     * Takes a list position, not a value. How the position maps to a stored setting is up to the
     * repository, and the matching getter returns a String. The same holds for setTimeAdjust and
     * setDeviceGroup.
     */
    fun setMeasurementId(position: Int) {
        repository.setMeasurementId(position)
    }

    fun getDevicesGroupsTitles(): List<String> {
        return repository.devicesGroupsTitles
    }

    fun setTimeAdjust(position: Int) {
        repository.setTimeAdjust(position)
    }

    fun getGroup(): String {
        return repository.getGroup()
    }

    fun setDeviceGroup(position: Int) {
        repository.setDeviceGroup(position)
    }

    fun getTimezoneTitles(): List<String> {
        return repository.timezonesTitles
    }

    fun getDeviceId(): Int {
        return repository.getDeviceId()
    }

    fun getDeviceIconId(): Int {
        return repository.getDeviceIconId()
    }

    fun setDeviceIconId(type: String, iconId: Int) {
        repository.setDeviceIconId(type, iconId)
    }

    fun setDeviceArrowIconData(arrowData: ArrowsColorsModel) {
        repository.setDeviceArrowInfo(arrowData)
    }

    fun getDeviceArrowInfo(): ArrowsColorsModel {
        return repository.getDeviceArrowColorModel()
    }

    /**
     * Reflects only what has already been written to the repository, so read it after the form's
     * setters have run.
     */
    fun getDeviceInfo(): DeviceCreationModel {
        return repository.getDeviceCreationModel()
    }

    /**
     * Neither save call returns anything. The UI learns an outcome only through observeCallStatus
     * and observeErrorMessage, whose values change only when setCallResponse or setErrorMessage is
     * called.
     */
    fun updateDevice(deviceId: Int, device: DeviceCreationModel) {
        repository.updateDevice(deviceId, device)
    }

    fun createDevice(device: DeviceCreationModel) {
        repository.createDevice(device)
    }

    /**
     * Assigning value calls LiveData.setValue, which throws unless it runs on the main thread;
     * setCallResponse has the same rule.
     */
    fun setErrorMessage(message: String?) {
        errorMessage.value = message
    }

    fun setCallResponse(status: Boolean) {
        callStatus.value = status
    }

    fun observeErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun observeCallStatus(): MutableLiveData<Boolean> {
        return callStatus
    }
}
