/*
 * Holds the geofence screen's state in LiveData: the loaded list, the selected geofence, an error
 * message and a flag that is set after each successful save or delete. It builds a
 * GeofencingRepository with itself as the receiver. Requests go out through that repository, and
 * their results come back through setGeofences, setGlobalActivityError,
 * updateAfterGeofenceOperation and updateAfterDelete. Edits are staged in geofenceForSave, which
 * setSelectedGeofence fills, and are then sent by saveGeofence or deleteGeofence.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.gpswox.com.gpswoxclientv3.utils.helpers.LocationHelper

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class GeofencingSharedViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = GeofencingRepository(this, app)

    private val errorMessage = MutableLiveData<String>()
    val updateCreateDismissNeeded = MutableLiveData<Boolean>()
    private val geofences = MutableLiveData<List<Geofence>>()
    private val selectedGeofence = MutableLiveData<Geofence>()

    /**
     * Working copy sent by saveGeofence and deleteGeofence; it is one long-lived instance whose
     * fields are overwritten, not replaced.
     */
    var geofenceForSave =  Geofence()

    init {
        // Starts false; updateAfterGeofenceOperation and updateAfterDelete set it to true.
        updateCreateDismissNeeded.value = false
    }

    fun fetchGeofences() {
        repo.fetchGeofences()
    }

    fun setGlobalActivityError(message: String) {
        errorMessage.value = message
    }

    fun observeGlobalActivityError(): MutableLiveData<String> {
        return errorMessage
    }

    fun setGeofences(geof: List<Geofence>) {
        geofences.value = geof
    }

    fun observeGeofences(): MutableLiveData<List<Geofence>> {
        return geofences
    }

    fun changeGeofenceActiveStatus(onActiveChangedItem: Geofence) {
        repo.changeGeofenceActiveStatus(onActiveChangedItem)
    }

    fun setSelectedGeofence(selected: Geofence?) {
        selectedGeofence.value = selected
        // Clearing the selection with null leaves geofenceForSave holding the previous geofence's
        // values.
        if (selected != null){
            addToSaveObject(selected)
        }
    }


    /**
     * Copies field by field, so editing the working copy never alters the selected geofence
     * itself; the coordinates are re-serialized to JSON with Gson from what LocationHelper parses.
     */
    private fun addToSaveObject(selected: Geofence) {
        geofenceForSave.apply {
            this.name = selected.name
            active = selected.active
            id = selected.id
            coordinates = Gson().toJson(LocationHelper.parseCoordinatesJson(selected.coordinates!!))
            createdAt = selected.createdAt
            groupId = selected.groupId
            polygonColor = selected.polygonColor
            radius = selected.radius
            type = selected.type
            updatedAt = selected.updatedAt
            userId = selected.userId
        }
    }

    fun observeSelectedGeofence(): MutableLiveData<Geofence> {
        return selectedGeofence
    }

    fun saveGeofence() {
        // A null or zero id counts as not yet stored, so a create is sent; any other id updates
        // that entry.
        if (geofenceForSave.id == null || geofenceForSave.id == 0){
            repo.createNewGeofence(geofenceForSave)
        } else {
            repo.updateGeofence(geofenceForSave)
        }
    }

    fun updateAfterGeofenceOperation(geof: Geofence) {
        val date = Calendar.getInstance().time
        // Stamps the saved geofence as active with the local time in this zero-padded pattern,
        // whose strings compare in time order against others of the same pattern.
        val dateFormatted = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
        geof.apply {
            active = 1
            updatedAt = dateFormatted
        }

        // A list never loaded (the server had none) counts as empty.
        val list = geofences.value.orEmpty().toMutableList()

        // Matches on id. A newly created geofence carries the server's new id, which no entry
        // has yet, so it is simply appended.
        val oldFence = list?.find { it.id == geof.id }
        if (oldFence != null) {
            list.remove(oldFence)
        }
        list?.add(geof)

        if (list != null) {
            // Sorting on that string puts the most recently stamped entries first.
            geofences.value = list.sortedByDescending { geofence-> geofence.updatedAt }

            updateCreateDismissNeeded.value = true
        }
    }

    fun deleteGeofence() {
        // Without an id nothing is sent and no error is raised.
        if (geofenceForSave.id != null) {
            repo.deleteGeofence(geofenceForSave)
        }
    }

    fun updateAfterDelete(geof: Geofence) {
        val list = geofences.value?.toMutableList()

        val found = list?.find { it.id == geof.id }
        if (found != null) {
            list.remove(found)
        }

        // If the list was never loaded, list is null and the LiveData value becomes null; the flag
        // below is set either way.
        geofences.value = list?.sortedByDescending { geofence-> geofence.updatedAt }

        updateCreateDismissNeeded.value = true
    }
}
