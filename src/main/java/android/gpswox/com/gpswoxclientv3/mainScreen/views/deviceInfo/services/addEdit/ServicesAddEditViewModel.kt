/*
 * Holds the state of the service add/edit screen and passes network work to ServicesAddEditRepo,
 * which is given this instance. Methods that start a request only call the repo. Separate public
 * setters store the results in LiveData that the activity and other observers watch. serviceId and
 * deviceId are shared state, and serviceId 0 means no service is stored yet. That value decides
 * whether a save creates or updates the service, and whether adding a checklist template first
 * creates a bare service.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.services.Data
import android.gpswox.com.gpswoxclientv3.models.services.SaveServiceObject
import android.gpswox.com.gpswoxclientv3.models.services.ServiceCreationDataResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.Row
import android.gpswox.com.gpswoxclientv3.models.services.checklist.RowImage
import android.gpswox.com.gpswoxclientv3.models.services.checklist.ServiceChecklistResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.gpswox.com.gpswoxclientv3.models.services.checklist.Data as ChecklistData

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class ServicesAddEditViewModel(private val app: Application) : AndroidViewModel(app) {


    private var deviceId = 0
    /**
     * Stays 0 until an existing service is loaded or setServiceIdAfterFallback records a service
     * created to hold a checklist. Any nonzero value turns saveAndSend into an update.
     */
    var serviceId = 0
    var updateAllChecklist = MutableLiveData<Int>()


    private val repo = ServicesAddEditRepo(app, this)
    private val existingData = MutableLiveData<Data>()
    private val serviceCreationData = MutableLiveData<ServiceCreationDataResponse>()
    private val serviceChecklist = MutableLiveData<ServiceChecklistResponse>()
    private val templatesList = MutableLiveData<ChecklistTemplatesResponse>()
    private val errorMessage = MutableLiveData<String>()
    /**
     * Carries Unit events only. A save tap posts here so that an observer can collect the form and
     * call saveAndSend.
     */
    private val validate = MutableLiveData<Unit>()
    /**
     * true means hidden and false means shown.
     */
    val saveIconStatus = MutableLiveData<Boolean>()
    val close = MutableLiveData<Unit>()

    private val updateAfterChecklistTemplateAdd = MutableLiveData<Unit>()
    private val saved = MutableLiveData<Unit>()
    val uploadedRow = MutableLiveData<Row>()
    val closeAfterSigne = MutableLiveData<Boolean>()
    val rowDialogDismissed = MutableLiveData<Int>()
    var deletedImage = MutableLiveData<RowImage>()
    var updatedRowAfterDelete = MutableLiveData<Row>()


    fun setExistingServiceData(data: Data) {
        existingData.value = data
        serviceId = data.id
        getCheckListByService(data.id)
    }

    fun setDataBeforeNavigating(data: Data) {
        // The id is the one the service had when first stored here (0 for a new service, even if
        // a bare one was created meanwhile for a checklist), so the exit still deletes that one.
        existingData.value = data.copy(existingData.value?.id ?: serviceId)
    }

    fun observeExistingData() = existingData

    private fun getCheckListByService(serviceId: Int) {
        repo.getChecklistByServiceId(serviceId)

    }




    fun setGlobalError(message: String?) {
        errorMessage.value = message ?: app.getString(R.string.something_wrong)
    }

    fun observeErrorMessage() = errorMessage

    fun validateBeforeSend() {
        validate.value = Unit
    }

    fun observeValidator() = validate

    fun saveAndSend(saveServiceObject: SaveServiceObject) {
        // Example: with serviceId 0 the object is saved as new; with serviceId 42 it goes to
        // updateService(42, …). In both cases deviceId from setDeviceId replaces whatever the
        // object carried.
        if (serviceId == 0) repo.saveService(saveServiceObject.copy(deviceId = deviceId))
        else repo.updateService(serviceId, saveServiceObject.copy(deviceId = deviceId))
    }

    fun savedSuccessfully(saved: SaveServiceObject) {
        this.saved.value = Unit
    }

    fun observeSuccessSave() = saved

    fun getServiceCreationData() {
        repo.getServiceCreationData(deviceId)
    }

    fun setServiceCreationData(serviceCreationData: ServiceCreationDataResponse) {
        this.serviceCreationData.value = serviceCreationData
    }

    fun observeServiceCreationData() = serviceCreationData

    fun setDeviceId(deviceId: Int) {
        this.deviceId = deviceId
    }

    fun setServiceChecklist(body: ServiceChecklistResponse) {
        serviceChecklist.value = body
    }

    fun setChecklistNull() {
        // Null means no checklist is loaded, so observers of serviceChecklist must handle a null
        // value.
        serviceChecklist.value = null

    }

    fun observeServiceChecklist() = serviceChecklist

    fun signeChecklistRow(rowId: Int, signe: String) {
        repo.signeChecklistRow(rowId, signe)
    }

    fun deleteServiceChecklistItem(deletedRow: ChecklistData) {
        repo.deleteServiceChecklistItem(deletedRow)

    }

    fun addSelectedTemplate(selectedTemplate: TemplateData) {
        // A template cannot be attached without a stored service, so when serviceId is 0 an empty
        // service for this device is created first and the template is passed along with it.
        if (serviceId != 0) repo.addChecklistTemplateToService(serviceId, selectedTemplate)
        else createServiceThenAdd(selectedTemplate)
    }

    private fun createServiceThenAdd(selectedTemplate: TemplateData) {
        // The SaveServiceObject carries only the device id. The true flag and the template tell
        // the repo this save exists to attach a checklist.
        repo.saveService(SaveServiceObject(deviceId = deviceId), true, selectedTemplate)
    }


    fun fetchTemplatesList() {
        repo.fetchTemplatesList()
    }

    fun setTemplatesData(body: ChecklistTemplatesResponse) {
        this.templatesList.value = body
    }

    fun observeTemplatesList() = templatesList

    /**
     * Removes the row by equality, re-sorts the rest by name in descending order and reassigns the
     * same response object so observers fire. Example: names A, C, B with C deleted leave B, A.
     * With no checklist loaded, the value stays null.
     */
    fun updateAfterDelete(deletedRow: ChecklistData) {
        val data = serviceChecklist.value
        val mutableList = data?.data?.toMutableList()
        mutableList?.remove(deletedRow)
        mutableList?.sortByDescending { it.name }
        data?.data = mutableList
        serviceChecklist.value = data
    }

    fun updateAfterNewServiceChecklistAdd() {
        updateAfterChecklistTemplateAdd.value = Unit
    }

    fun observeUpdateAfterNewServiceChecklistAdd() = updateAfterChecklistTemplateAdd

    fun updateServiceChecklist() {
        // Uses the current serviceId, which may be the bare service created for a template.
        repo.getChecklistByServiceId(serviceId)
    }

    fun sendRowCompletedStatus(row: Row) {
        repo.sendRowCompletedStatus(row)
    }

    fun setServiceIdAfterFallback(serviceId: Int) {
        // Changes only serviceId and leaves existingData's id at 0, which is how the activity's
        // exit logic recognises a bare service to delete.
        this.serviceId = serviceId
    }

    fun deleteServiceAfterFallbackClose(serviceId: Int) {
        repo.deleteServiceAfterFallbackClose(serviceId)
    }

    fun closeAfterFallbackDelete() {
        // The activity's close observer finishes the screen when this fires.
        close.value = Unit
    }

    fun hideSaveIcon() {
        saveIconStatus.value = true
    }

    fun showSaveIcon() {
        saveIconStatus.value = false
    }

    fun uploadImage(row: Row, encodedImage: String) {
        repo.uploadImage(row, encodedImage)
    }

    fun updateRowsAfterUpload(uploadedRow: Row) {
        this.uploadedRow.value = uploadedRow
    }

    fun closeAfterSigne() {
        // Always posts true. Observers treat it as a signal rather than as a toggle.
        closeAfterSigne.value = true
    }

    fun deletePhoto(image: RowImage) {
        repo.deleteImage(image)
    }

    fun updateImagesListAfterDelete(deletedImage: RowImage) {
        this.deletedImage.value = deletedImage
    }

    fun updateRowsList(updatedRow: Row?) {
        // Null rows are dropped, so observers of updatedRowAfterDelete never receive null from
        // this method.
        if(updatedRow != null) updatedRowAfterDelete.value = updatedRow
    }




}
