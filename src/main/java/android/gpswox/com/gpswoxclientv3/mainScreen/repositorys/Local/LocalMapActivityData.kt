package android.gpswox.com.gpswoxclientv3.mainScreen.repositorys.Local

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.repositorys.MainScreenRepository
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.views.DevicesFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views.DevicesGroupsFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.NavigationFragment
import android.gpswox.com.gpswoxclientv3.models.SelectableTypeImage
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import net.alexandroid.shpref.ShPref

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The local side of the main screen: the stored map type, the map overlay toggles, the drawer
 * pages, and the database copy of devices, geofences and the add/edit catalogue. Database work runs
 * off the main thread; what is read back reaches the repository on the main thread.
 */
class LocalMapActivityData(private val app: Application, private val repo: MainScreenRepository) {

    /**
     * Lazy, so the database is not opened until the first save or fetch; it is given the
     * Application, not an activity.
     */
    private val database by lazy { AppDatabase.getDatabase(app) }

    private val mapTypes = MutableLiveData<List<SelectableTypeImage>>()
    private val mapUtilities = MutableLiveData<List<SelectableTypeImage>>()
    private val geofencesStatus = MutableLiveData<Boolean>()
    private val tailsStatus = MutableLiveData<Boolean>()
    private val poisStatus = MutableLiveData<Boolean>()

    init {
        // Built from the stored type, so the saved choice is marked as selected from the start.
        mapTypes.value = buildMapTypes(getSelectedMapType())
        // Geofences, tails and POIs start shown.
        mapUtilities.value = listOf(
            SelectableTypeImage(app.getString(R.string.map_utility_geofences), R.drawable.ic_map_utility_geofences, UTILITY_GEOFENCES, true),
            SelectableTypeImage(app.getString(R.string.map_utility_tails), R.drawable.ic_map_utility_tails, UTILITY_TAILS, true),
            SelectableTypeImage(app.getString(R.string.map_utility_pois), R.drawable.ic_map_utility_pois, UTILITY_POIS, true)
        )
        // These match the three toggles above; updateUtilitiesSelections writes a status only when
        // it differs from these values.
        geofencesStatus.value = true
        tailsStatus.value = true
        poisStatus.value = true
    }

    // ---- map type ----

    fun getSelectedMapType(): Int = ShPref.getInt(KEY_MAP_TYPE, MAP_TYPE_NORMAL)

    fun setSelectedMapType(mapType: Int) {
        // Stored before the list is published, so an observer that calls getSelectedMapType
        // already sees the new type.
        ShPref.put(KEY_MAP_TYPE, mapType)
        mapTypes.value = buildMapTypes(mapType)
    }

    fun getMapTypes(): MutableLiveData<List<SelectableTypeImage>> = mapTypes

    fun setMapTypes(mapTypesList: List<SelectableTypeImage>) {
        // Publishes the list as given without storing a selection; setSelectedMapType or a new
        // instance rebuilds it from the stored type.
        mapTypes.value = mapTypesList
    }

    /** Types 1 to 5 as MapFragment.setMapType reads them; the stored one is selected. */
    private fun buildMapTypes(selected: Int): List<SelectableTypeImage> = listOf(
        SelectableTypeImage(app.getString(R.string.map_type_normal), R.drawable.ic_map_type_normal, 1, selected == 1),
        SelectableTypeImage(app.getString(R.string.map_type_hybrid), R.drawable.ic_map_type_hybrid, 2, selected == 2),
        SelectableTypeImage(app.getString(R.string.map_type_satellite), R.drawable.ic_map_type_satellite, 3, selected == 3),
        SelectableTypeImage(app.getString(R.string.map_type_terrain), R.drawable.ic_map_type_terrain, 4, selected == 4),
        SelectableTypeImage(app.getString(R.string.map_type_dark), R.drawable.ic_map_type_dark, 5, selected == 5)
    )

    // ---- drawer pages ----

    /**
     * Tab title to page, in tab order. The devices list is the last page, so
     * vpNavigation.setCurrentItem(3) (which the pager clamps to its last page) shows it.
     */
    fun getNavFragmentsMap(): HashMap<String, Fragment> {
        // LinkedHashMap keeps insertion order, which is the tab order; a plain HashMap would not.
        // Two tabs with the same title would collapse into one entry.
        val pages = LinkedHashMap<String, Fragment>()
        pages[app.getString(R.string.nav_tab_menu)] = NavigationFragment.newInstance()
        pages[app.getString(R.string.nav_tab_groups)] = DevicesGroupsFragment.newInstance()
        pages[app.getString(R.string.nav_tab_devices)] = DevicesFragment.newInstance()
        return pages
    }

    // ---- map overlays ----

    fun getMapUtilities(): MutableLiveData<List<SelectableTypeImage>> = mapUtilities

    /** Flips the tapped overlay and publishes the list and the matching status anew. */
    fun updateUtilitiesSelections(utilityData: SelectableTypeImage) {
        // Every entry becomes a new object, so the published list shares no items with the old
        // one. A type that matches no entry changes nothing.
        val updated = mapUtilities.value.orEmpty().map {
            if (it.type == utilityData.type) SelectableTypeImage(it.name, it.imageId, it.type, !it.isSelected)
            else SelectableTypeImage(it.name, it.imageId, it.type, it.isSelected)
        }
        mapUtilities.value = updated
        updated.forEach {
            when (it.type) {
                // A status is written only when it changes, so observers of the other overlays are
                // not woken by this tap.
                UTILITY_GEOFENCES -> if (geofencesStatus.value != it.isSelected) geofencesStatus.value = it.isSelected
                UTILITY_TAILS -> if (tailsStatus.value != it.isSelected) tailsStatus.value = it.isSelected
                UTILITY_POIS -> if (poisStatus.value != it.isSelected) poisStatus.value = it.isSelected
            }
        }
    }

    fun geofencesStatus(): MutableLiveData<Boolean> = geofencesStatus

    fun tailsStatus(): MutableLiveData<Boolean> = tailsStatus

    fun poisStatus(): MutableLiveData<Boolean> = poisStatus

    // ---- database ----

    fun saveDevices(devices: List<DevicesCallResult>) {
        // The write runs off the main thread and nothing is reported back to the repository.
        doAsync { database.devicesDao().insertDevices(devices) }
    }

    fun saveIndividualDevices(devices: List<Device>) {
        doAsync { database.devicesDao().saveAllIndividualDevices(devices) }
    }

    fun saveGeofences(geofences: List<Geofence>) {
        doAsync { database.geofenceDao().updateGeofences(geofences) }
    }

    fun saveEditDeviceResponse(editDeviceResponse: EditDeviceResponse) {
        doAsync { database.deviceEditDao().insertEditDeviceResponse(editDeviceResponse) }
    }

    /** The stored groups, used when the server cannot be reached. */
    fun fetchDevices() {
        doAsync {
            val groups = database.devicesDao().getAllDevices()
            // uiThread hands the result to the main thread, where the repository sets its
            // LiveData.
            uiThread { repo.setUpdatedDevicesWithGroups(groups) }
        }
    }

    /** The stored geofences, used when the server cannot be reached. */
    fun fetchGeofences() {
        doAsync {
            // Null rows from the DAO are dropped before the list reaches the repository.
            val geofences = database.geofenceDao().getAllGeofences().filterNotNull()
            uiThread { repo.setGeofencesResult(geofences) }
        }
    }

    // ---- devices for the map ----

    /** All devices of all groups, in group order, become the map's device list. */
    fun prepareDevicesForMarkers(groups: List<DevicesCallResult>) {
        // Example: groups of 2 and 3 devices give one list of 5, the first group's devices first.
        repo.setDevicesMarkersList(groups.flatMap { it.items })
    }

    /**
     * Puts each updated device in place of the device with the same id inside the groups; devices
     * that did not change stay as they were.
     */
    fun getUpdatedList(updatedDevices: List<Device>, groups: List<DevicesCallResult>) {
        // If two updated devices share an id, the later one in the list wins.
        val updatedById = updatedDevices.associateBy { it.id }
        val fullList = groups.map { group ->
            DevicesCallResult().apply {
                id = group.id
                title = group.title
                // Example: items [id 1, id 2] with an update for id 2 give [id 1, updated id 2].
                // Updates whose id is in no group are dropped.
                items = group.items.map { updatedById[it.id] ?: it }
            }
        }
        repo.setUpdatedDevicesWithGroups(fullList)
    }

    companion object {
        /**
         * Stored preference key; renaming it makes every saved map type fall back to
         * MAP_TYPE_NORMAL.
         */
        private const val KEY_MAP_TYPE = "selected_map_type"
        private const val MAP_TYPE_NORMAL = 1

        /**
         * Match the type field of the overlay entries built in init, which the when in
         * updateUtilitiesSelections reads.
         */
        private const val UTILITY_GEOFENCES = 1
        private const val UTILITY_TAILS = 2
        private const val UTILITY_POIS = 3
    }
}
