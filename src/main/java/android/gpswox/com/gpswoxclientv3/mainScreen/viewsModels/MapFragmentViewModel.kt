/*
 * Keeps the map screen's state: geofence lists, device marker icons and point-of-interest markers.
 * A batch of device updates enters through filterExistingDevices. It splits the batch into devices
 * already in the full list, published on one LiveData, and the rest, which get marker icons in
 * loadMarkersBitmaps and go out on a second LiveData. An icon is either a server image fetched
 * with Glide, rotated by course when asked, or a tinted arrow drawn from a vector drawable.
 * LiveData values are assigned with setValue, which must run on the main thread.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.geofences.FinalGeofence
import android.gpswox.com.gpswoxclientv3.models.geofences.GeofenceWithText
import android.gpswox.com.gpswoxclientv3.utils.helpers.OthersHelpers
import android.gpswox.com.gpswoxclientv3.utils.map.IconHelper
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import net.alexandroid.shpref.ShPref

class MapFragmentViewModel(val appContext: Application) : AndroidViewModel(appContext) {

    private val geofencesList = MutableLiveData<List<GeofenceWithText>>()
    /**
     * Read only through getGeofencesFinalList, which checks isInitialized so reading it before
     * setGeofencesList returns null instead of throwing UninitializedPropertyAccessException.
     */
    private lateinit var geofencesListFinal: List<FinalGeofence>
    private val existingDevicesList = MutableLiveData<List<Device>>()
    /**
     * Carries devices whose iconBitmapDescriptor has been assigned; the parameter of
     * filterExistingDevices has the same name and hides this field inside that method.
     */
    private val updatedDeviceList = MutableLiveData<List<Device>>()

    private val poisStatus = MutableLiveData<Boolean>()
    /**
     * A plain list rather than LiveData: getPoisMarkerList hands out this same instance, and
     * setPoisMarkersList refills it in place.
     */
    private val poiMarkersList = mutableListOf<Marker>()

    fun getGeofencesWithText() = geofencesList

    fun getGeofencesFinalList() = if (this::geofencesListFinal.isInitialized) geofencesListFinal else null

    fun getPoisMarkerList() = poiMarkersList

    fun setGeofencesWithTextList(listOfGeofences: List<GeofenceWithText>) {
        geofencesList.value = listOfGeofences
    }

    fun setGeofencesList(finalGeofences: List<FinalGeofence>) {
        geofencesListFinal = finalGeofences
    }

    /**
     * Mutates the caller's updatedDeviceList, removing each match. Example: all=[A1,B2,C3],
     * updated=[B2',D4]. A1 finds no match; B2 matches, so B2 from the full list joins
     * existingDevices and B2' is removed; C3 finds none. Result: [B2] is published and [D4] gets
     * icons.
     */
    fun filterExistingDevices(updatedDeviceList: MutableList<Device>, allDevicesList: List<Device>) {
        Log.e("filterExistingDevices", "allDevicesList")
        val existingDevices = mutableListOf<Device>()
        for (device in allDevicesList) {
            Log.e("filterExistingDevices", "allDevicesDevice + " + device.name)
            // Matching stops once every updated device has been matched.
            if (updatedDeviceList.size > 0) {
                Log.e("filterExistingDevices", "updatedDeviceList.size > 0")
                // Only the first entry with this id is taken, so a duplicate id in the updated
                // list stays behind and is treated as new.
                val existingDevice = updatedDeviceList.firstOrNull { it.id == device.id }
                if (existingDevice != null && existingDevice.id >= 0) {
                    Log.e("filterExistingDevices", "xistingDevice != null && existingDevice.id >=0")
                    existingDevices.add(device)
                    updatedDeviceList.remove(existingDevice)
                }
            } else break
        }
        // Published once, after the loop, whether or not every updated device found its match;
        // the updated devices left unmatched are prepared.
        Log.e("filterExistingDevices", "prepareDevicesForMarkers(updatedDeviceList)")
        setExistingDevicesList(existingDevices)
        prepareDevicesForMarkers(updatedDeviceList)
    }

    private fun setExistingDevicesList(existingDevices: List<Device>) {
        existingDevicesList.value = existingDevices
    }

    fun observeExistingDevicesForMarkersUpdate() = existingDevicesList

    private fun setUpdatedDevicesList(devices: List<Device>) {
        Log.e("setUpdatedDevicesList", "called)")
        updatedDeviceList.value = devices
    }

    fun observeUpdatedMarkersWithImages() = updatedDeviceList

    /**
     * Public entry to icon building, also reached from filterExistingDevices with the leftover
     * list.
     */
    fun prepareDevicesForMarkers(itemsList: MutableList<Device>) {
        loadMarkersBitmaps(itemsList)
    }

    /**
     * The "icon" and "rotating" branches set iconBitmapDescriptor later, from Glide callbacks, so
     * observers of the pushed list may get devices whose descriptor is not yet set; each such device
     * is pushed again on its own once its image has arrived. The arrow branch sets it synchronously.
     */
    private fun loadMarkersBitmaps(listOfDevices: MutableList<Device>) {
        // The image base is the stored app URL with every "/api" removed; each icon path is
        // appended to it.
        val serverUrl = ShPref.getString("base_app_url").replace("/api", "")
        for (device in listOfDevices) {
            // A null device_data or icon_type falls to the else branch and gets an arrow.
            when (device.device_data?.icon_type) {
                ("icon") -> {
                    Glide.with(appContext)
                            .asBitmap()
                            .load(serverUrl + device.device_data?.icon?.path)
                            .into(object : CustomTarget<Bitmap>(94, 94) {
                                override fun onLoadCleared(placeholder: Drawable?) {
                                }

                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    device.iconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(resource)
                                    // A one-element list, so observers get just this device once
                                    // its descriptor is set.
                                    setUpdatedDevicesList(listOf(device))
                                }
                            })
                }
                ("rotating") -> {
                    // Example: width 40 and height null become 64×64, while width 100 is kept as
                    // 100.
                    var width = device.device_data?.icon?.width
                    var height = device.device_data?.icon?.height
                    //if no data width/height returned then scale image to 64x64 minimum, not to keep original image size from server.
                    if (width == null || width < 64) {
                        width = 64
                    }
                    if (height == null || height < 64) {
                        height = 64
                    }
                    Glide.with(appContext)
                            .asBitmap()
                            .load(serverUrl + device.device_data?.icon?.path)
                            .into(object : CustomTarget<Bitmap>(width, height) {
                                override fun onLoadCleared(placeholder: Drawable?) {
                                }

                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    //rotation.
                                    // A missing course is drawn unrotated.
                                    val rotationValue = device.course?.toFloat() ?: 0f
                                    val matrix = Matrix()
                                    // Rotates about the bitmap's centre; with an angle that is not
                                    // a multiple of 90, createBitmap returns the larger bounding
                                    // box of the rotated image.
                                    matrix.postRotate(rotationValue, (resource.width / 2).toFloat(), (resource.height / 2).toFloat())
                                    val rotatedBitmap = Bitmap.createBitmap(resource, 0, 0, resource.width, resource.height, matrix, true)
                                    device.iconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(rotatedBitmap)
                                    setUpdatedDevicesList(listOf(device))
                                }
                            })
                }
                else -> {
                    //arrow.
                    val rotationValue = device.course?.toFloat() ?: 0f
                    // Unlike the image branches, this builds the descriptor synchronously, so the
                    // device is complete before the whole list is pushed.
                    val markerColorResId = OthersHelpers.getDeviceArrowColor(device)
                    device.iconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                            IconHelper.getBitmapFromVectorDrawable(appContext, R.drawable.marker_arrow, markerColorResId, rotationValue))

                }
            }
            Log.e("imageSet", "imageSeted")
            Log.e("imageSet", "push to observer")
        }
        //push the devices to the observer.
        setUpdatedDevicesList(listOfDevices)
    }

    /**
     * Passing the list returned by getPoisMarkerList empties it, since clear runs before addAll
     * copies from the same instance.
     */
    fun setPoisMarkersList(poisList: MutableList<Marker>) {
        poiMarkersList.clear()
        poiMarkersList.addAll(poisList)
    }
}
