/*
 * Connects the map screen's remote and local data sources to MainFragmentsSharedViewModel. Remote
 * calls start here, and because both sources receive this repository, their results come back
 * through methods such as setDevicesResult, setGeofencesResult and onDevicesUpdated. Those methods
 * save the results locally and publish them to the shared view model. Map type, utilities and
 * navigation data pass straight through to the local source. Methods that publish need the
 * two-argument constructor, since sharedViewModel is lateinit and the primary one never sets it.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.repositorys

import android.app.Application
import android.gpswox.com.gpswoxclientv3.mainScreen.repositorys.Local.LocalMapActivityData
import android.gpswox.com.gpswoxclientv3.mainScreen.repositorys.Remote.RemoteMapActivityData
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.SelectableTypeImage
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory

class MainScreenRepository(
    val app: Application
) {
    private val remoteMapActivityData = RemoteMapActivityData(app, this)
    private val localMapActivityData = LocalMapActivityData(app, this)

    /**
     * Reading this before the secondary constructor assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedViewModel: MainFragmentsSharedViewModel
    /**
     * Read from the local source on every access; nothing is cached here.
     */
    val mapType: Int
        get() = localMapActivityData.getSelectedMapType()


    constructor(app: Application, sharedViewModel: MainFragmentsSharedViewModel) : this(app) {
        this.sharedViewModel = sharedViewModel
    }

    fun setMapType(mapType: Int) = localMapActivityData.setSelectedMapType(mapType)


    fun getMapTypes() = localMapActivityData.getMapTypes()


    fun setMapTypes(mapTypesList: List<SelectableTypeImage>) =
        localMapActivityData.setMapTypes(mapTypesList)

    // Navigation fragments map
    fun getNavFragmentsMap() = localMapActivityData.getNavFragmentsMap()

    fun getMapUtilities() = localMapActivityData.getMapUtilities()

    fun updateUtilitiesSelections(utilityData: SelectableTypeImage) {
        localMapActivityData.updateUtilitiesSelections(utilityData)
    }

    fun geofencesStatus() = localMapActivityData.geofencesStatus()
    fun tailsStatus() = localMapActivityData.tailsStatus()

    fun fetchGeofences() = remoteMapActivityData.getGeofences()

    fun fetchDevices() = remoteMapActivityData.getDevices()


    /**
     * Saves and publishes the grouped devices, then asks for edit info on the first device of the
     * first group; with no groups or an empty first group, the id passed is 0.
     */
    fun setDevicesResult(itemsList: List<DevicesCallResult>) {
        localMapActivityData.saveDevices(itemsList)
        sharedViewModel.setDevicesDataList(itemsList)
        val deviceId =
            if (itemsList.isNotEmpty() && itemsList[0].items.isNotEmpty()) itemsList[0].items[0].id else 0
        remoteMapActivityData.fetchDevicesEditInfo(deviceId)
    }



    fun setGeofencesResult(geofencesItems: List<Geofence>) {
        localMapActivityData.saveGeofences(geofencesItems)
        sharedViewModel.setGeofences(geofencesItems)
    }

    fun setErrorMessage(localizedMessage: String?) {
        sharedViewModel.setErrorMessage(localizedMessage)
    }

    fun fetchDevicesFromDatabase() {
        localMapActivityData.fetchDevices()
    }

    fun fetchGeofencesFromDatabase() {
        localMapActivityData.fetchGeofences()
    }

    fun saveEditDeviceResult(body: EditDeviceResponse) {
        localMapActivityData.saveEditDeviceResponse(body)
    }



    fun prepareDevicesForMarkers(itemsList: List<DevicesCallResult>) {
        localMapActivityData.prepareDevicesForMarkers(itemsList)
    }


    fun setDevicesMarkersList(listOfDevices: List<Device>) {
        localMapActivityData.saveIndividualDevices(listOfDevices)
        sharedViewModel.setDevicesMarkersList(listOfDevices)
    }


    fun updateDevicesRequest() = remoteMapActivityData.updateDevicesRequest()

    /**
     * The selected device is refreshed first. The merge with the current device groups runs only
     * if the shared view model already holds a value; otherwise the update is not merged.
     */
    fun onDevicesUpdated(updatedDevicesList: List<Device>) {
        updateSelectedDevice(updatedDevicesList)
        sharedViewModel.getDevicesCallResult().value?.let {
            localMapActivityData.getUpdatedList(
                updatedDevicesList,
                it
            )
        }
    }

    /**
     * Only a selected device with an id above 0 is replaced, and only by an update entry with the
     * same id; if the device is missing from the update, the selection stays as it was.
     */
    private fun updateSelectedDevice(updatedDevicesList: List<Device>) {
        // check if the selected device is still in the list
        // ie if it updated
        sharedViewModel.observeSelectedDevice().value?.let {
            if (it.id > 0) {
                updatedDevicesList.firstOrNull { dev -> dev.id == it.id }?.let { updatedDevice ->
                    if (updatedDevice.id > 0) sharedViewModel.setSelectedUpdatedDevice(
                        updatedDevice
                    )
                }
            }
        }
    }

    /**
     * Publishes the merged groups and then saves them, the reverse of setDevicesResult's order.
     */
    fun setUpdatedDevicesWithGroups(fullList: List<DevicesCallResult>) {
        sharedViewModel.setDevicesDataList(fullList)
        localMapActivityData.saveDevices(fullList)
    }


    fun fetchUserPois() {
        remoteMapActivityData.fetchUserPois()
    }

    /**
     * Loads each icon as a 78 by 78 bitmap and keeps a copy of the item with its bitmap
     * descriptor. Failed loads and empty urls are left out, and items join loadedPois in the order
     * they finish, not input order. With an empty list no branch runs, so nothing is published.
     */
    fun getPoisWithIcons(itemsList: List<MapIcon>) {

        // Starts at 1 and grows on each finished item (loaded, failed or without a url), so
        // counter - 1 equals the number finished.
        var counter = 1

        val loadedPois = mutableListOf<MapIcon>()

        itemsList.forEach {
            val url = it.mapIcon.url
            // Entries with an empty url are never loaded; they are counted as finished but never
            // reach the published list.
            if(url != ""){
                Glide.with(app)
                    .asBitmap()
                    .load(url)
                    .into(object : CustomTarget<Bitmap>(78, 78) {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            val icon = it.copy(bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource))
                            counter++
                            loadedPois.add(icon)
                            // The list is published once every item has finished, whichever
                            // finishes last. With 3 items it goes out after the third.
                            if (counter - 1 == itemsList.size){
                                sharedViewModel.setLoadedPoisList(loadedPois)
                            }
                        }
                        // A failed load still counts as finished, so one bad icon does not stop
                        // the list from being published.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            counter++
                            if (counter - 1 == itemsList.size) sharedViewModel.setLoadedPoisList(loadedPois)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) { }
                    })
            } else if (++counter - 1 == itemsList.size) {
                // Reached only when the empty-url item is the last to finish, such as when every
                // url is empty.
                sharedViewModel.setLoadedPoisList(loadedPois)
            }
        }
    }

    /**
     * Only delegates; the list arrives through setLoadedPoisList on the shared view model, not as
     * a return value.
     */
    fun prepareUserPoisList(itemsList: List<MapIcon>) {
        getPoisWithIcons(itemsList)
    }

    fun getPoisObserver() = localMapActivityData.poisStatus()





}
