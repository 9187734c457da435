/*
 * Holds the service checklist template screen's state as LiveData: the template list, an error
 * message and an add/edit success flag. Loading, deleting, creating and updating are handed to a
 * ServiceTemplatesRepository built with this view model and the application. The public setters
 * below are how results come back into that state. The activity and its add/edit dialog observe
 * the LiveData through the observe methods.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.TemplateData
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

@Suppress("DEPRECATION")
class ServiceTemplatesViewModel(private val app: Application) : AndroidViewModel(app) {

    /**
     * The repository receives this view model so that it can report results back through the
     * setters below.
     */
    private val repo = ServiceTemplatesRepository(this, app)
    private val errorMsg = MutableLiveData<String>()
    private val successAddEdit = MutableLiveData<Boolean>()
    private val templatesList = MutableLiveData<List<TemplateData>>()


    fun setGlobalError(errorMessage: String?) {
        // A null message falls back to the generic "something wrong" string resource, so observers
        // never get null from here.
        errorMsg.value = errorMessage ?: app.getString(R.string.something_wrong)
    }

    fun observeErrorMessage(): MutableLiveData<String> {
        return errorMsg
    }

    fun fetchTemplates() {
        repo.fetchTemplatesList()
    }

    fun setTemplatesData(body: ChecklistTemplatesResponse) {
        // Sorted by name in descending order, so names "B", "A", "C" become C, B, A.
        templatesList.value = body.templateData.sortedByDescending { it.name }
    }

    fun observeTemplatesList(): MutableLiveData<List<TemplateData>> {
        return templatesList
    }

    fun deleteTemplate(template: TemplateData) {
        repo.deleteTemplate(template)
    }

    fun updateAfterDelete(data: TemplateData) {
        // If no list has been loaded yet, the value is null and the delete result is ignored.
        val actualList = templatesList.value?.toMutableList()
        // `it - data` drops the first element equal to data and publishes a new list without
        // refetching.
        actualList?.let { templatesList.value = it - data }
    }

    fun updateTemplateData(
        id: Int,
        title: String,
        rowsMap: MutableMap<String, String>,
        newItems: ArrayList<String>,
        selectedType: Int
    ) {
        repo.updateTemplate(id, title, selectedType, rowsMap, newItems)
    }

    fun createNewTemplate(title: String, activities: ArrayList<String>, selectedType: Int) {
        repo.addNewTemplate(title, selectedType, activities)
    }

    fun closeViewAfterSuccess() {
        // Observers treat true as a finished add or edit.
        successAddEdit.value = true
    }

    fun observeSuccess(): MutableLiveData<Boolean> {
        return successAddEdit
    }

    fun resetDialog() {
        // Setting false stops the activity observer from refetching, because it only reacts to
        // true.
        successAddEdit.value = false
    }
}
