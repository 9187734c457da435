/*
 * Holds POI screen state shared between views as LiveData: the POI list, the selected POI, the
 * last error message and a dismiss flag. It also holds one mutable savingObject that is edited
 * before saving. User actions pass through this model to PoisRepository, whose callbacks return
 * here through the setters and list updaters. Coordinates are kept in two spellings, with
 * actualPositionJson using latitude/longitude keys and coordinates using lat/lng, and two helpers
 * translate between them.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.MapIcon

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PoisSharedViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The repository keeps a reference to this model to deliver its results.
     */
    private val repo = PoisRepository(this, app)
    private val errorMessage = MutableLiveData<String>()
    private val selectedPoi = MutableLiveData<MapIcon>()
    private val poisList = MutableLiveData<List<MapIcon>>()
    /**
     * Starts false and is set true after a successful save or delete; nothing in this class resets
     * it.
     */
    val dismissNeeded = MutableLiveData<Boolean>()
    /**
     * setSavingObject copies fields into this same instance, so existing references to it stay
     * valid, except that passing null replaces it with a new MapIcon().
     */
    var savingObject = MapIcon()
        private set

    init {
        dismissNeeded.value = false
    }

    fun fetchUserPois() {
        repo.fetchUserPois()
    }

    fun changeActiveStatus(item: MapIcon) {
        repo.updatePoiActiveStatus(item)
    }

    fun setGlobalActivityError(message: String) {
        errorMessage.value = message
    }

    fun observeGlobalErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun setUserPoisList(itemsList: List<MapIcon>) {
        poisList.value = itemsList
    }

    fun observeUserPoisList(): MutableLiveData<List<MapIcon>> {
        return poisList
    }

    fun setSelectedPoi(selectedItem: MapIcon?) {
        selectedPoi.value = selectedItem
    }

    fun observeSelectedItem(): MutableLiveData<MapIcon> {
        return selectedPoi
    }

    fun setSavingObject(poi: MapIcon?) {
        if (poi == null) {
            savingObject = MapIcon()
        } else {
            // The translated position is also written back into the passed-in poi itself, not only
            // into savingObject.
            poi.actualPositionJson = getCorrectLatLng(poi.coordinates)

            savingObject.name = poi.name
            savingObject.mapIcon = poi.mapIcon
            savingObject.updatedAt = poi.updatedAt
            savingObject.active = poi.active
            savingObject.description = poi.description
            savingObject.mapIconId = poi.mapIconId
            savingObject.actualPositionJson = poi.actualPositionJson
            savingObject.coordinates = poi.coordinates
            savingObject.id = poi.id
            savingObject.createdAt = poi.createdAt
            savingObject.userId = poi.userId
        }
    }

    fun deletePoi() {
        // An empty id means the object was never saved on the server, so there is nothing to
        // delete.
        if (savingObject.id.isNotEmpty()) {
            repo.deletePoi(savingObject)
        }
    }

    fun updatePoisListAfterDelete(item: MapIcon) {
        // If the list was never loaded, list is null and the LiveData is set to null, while
        // dismissNeeded still becomes true.
        val list = poisList.value?.toMutableList()
        list?.removeAll { it.id == item.id }
        // Removal matches by id; the rest is re-sorted newest first by updatedAt string.
        poisList.value = list?.sortedByDescending { it.updatedAt }
        dismissNeeded.value = true
    }

    /**
     * Strips backslashes and renames keys, so {\"lat\":1,\"lng\":2} becomes
     * {"latitude":1,"longitude":2}.
     */
    private fun getCorrectLatLng(coordinates: String): String {
        return coordinates
            .replace("\\", "")
            .replace("lat", "latitude")
            .replace("lng", "longitude")
    }

    /**
     * Does the inverse of getCorrectLatLng: {"latitude":1,"longitude":2} is stored as is in
     * actualPositionJson and as {"lat":1,"lng":2} in coordinates.
     */
    fun setSavingObjectLatLng(locationJson: String) {
        savingObject.actualPositionJson = locationJson
        savingObject.coordinates = locationJson
            .replace("latitude", "lat")
            .replace("longitude", "lng")
    }

    fun savePoi() {
        // An empty id selects creation, and any other id is treated as an existing POI to update.
        if (savingObject.id.isNotEmpty()) {
            repo.updatePoi(savingObject)
        } else {
            repo.saveNewPoi(savingObject)
        }
    }

    /**
     * Stamps the object with the current local time and marks it active, then replaces any entry
     * with the same id or appends it. In the yyyy-MM-dd HH:mm:ss format, string order matches time
     * order, so the just-saved POI sorts first.
     */
    fun updatePoisList(savingObject: MapIcon) {
        val date = Calendar.getInstance().time
        val formattedDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
        savingObject.updatedAt = formattedDate
        savingObject.active = "1"
        // A list never loaded (the server had none) counts as empty.
        val list = poisList.value.orEmpty().toMutableList()
        if (list != null) {
            list.find { it.id == savingObject.id }?.let { list.remove(it) }
            list.add(savingObject)

            poisList.value = list.sortedByDescending { it.updatedAt }
            dismissNeeded.value = true
        }
    }
}
