/*
 * Loads map data (geofences, devices, device edit info, live device updates and user POIs) over
 * the network and hands each outcome to MainScreenRepository. Each public method creates a new
 * NetworkingManager, enqueues an asynchronous Retrofit call and, in the callback, passes the
 * repository parsed data, an error message or a request to read local data. For geofences and
 * devices, a transport failure falls back to the database, while a non-successful HTTP response
 * becomes an error message. The update path rebuilds full Device objects from DeviceUpdated
 * records, whose sensors, services and tail arrive as JSON strings, before passing them on.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.repositorys.Remote

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.repositorys.MainScreenRepository
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.models.devices.Sensor
import android.gpswox.com.gpswoxclientv3.models.devices.Service
import android.gpswox.com.gpswoxclientv3.models.devices.TailItem
import android.gpswox.com.gpswoxclientv3.models.devices.UpdateDevicesResponse
import android.gpswox.com.gpswoxclientv3.models.devices.devices_update.DeviceUpdated
import android.gpswox.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.gpswox.com.gpswoxclientv3.models.geofences.GeofencesGetResult
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.UserPoisResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The application is used only to look up error strings; every result, error or fallback goes to
 * the repository rather than being returned.
 */
class RemoteMapActivityData(private val app: Application, private val mainScreenRepository: MainScreenRepository) {

    fun getGeofences() {
        NetworkingManager().getGeofences().enqueue(object : Callback<GeofencesGetResult>{
            // onFailure runs when no HTTP response arrived at all, so the map falls back to the
            // geofences already stored locally.
            override fun onFailure(call: Call<GeofencesGetResult>, t: Throwable) {
                mainScreenRepository.fetchGeofencesFromDatabase()
            }

            override fun onResponse(call: Call<GeofencesGetResult>, response: Response<GeofencesGetResult>) {
                if (response.isSuccessful) {
                    val items = response.body()?.items

                    // The safe-call chain covers both a null body and null items; either case is
                    // reported as an error instead of passing null on.
                    if (items?.geofences != null) {
                        mainScreenRepository.setGeofencesResult(items.geofences)
                    } else {
                        mainScreenRepository.setErrorMessage("Error while getting geofences (remote) was null")
                    }
                } else {
                    // An HTTP error status only sets a message; unlike a transport failure, it
                    // does not trigger the database fallback.
                    mainScreenRepository.setErrorMessage("Error: ${response.errorBody()}")
                }

            }
        })
    }

    fun getDevices() {
        NetworkingManager().getDevices().enqueue(object : Callback<List<DevicesCallResult>> {
            override fun onFailure(call: Call<List<DevicesCallResult>>, t: Throwable) {
                // A transport failure shows locally stored devices in place of the remote list.
                mainScreenRepository.fetchDevicesFromDatabase()
            }

            override fun onResponse(call: Call<List<DevicesCallResult>>, response: Response<List<DevicesCallResult>>) {
                if (response.isSuccessful) {
                    val items = response.body()

                    // An empty list is still successful and is forwarded; only a null body counts
                    // as an error.
                    if (items != null) {
                        mainScreenRepository.setDevicesResult(items)
                    } else {
                        mainScreenRepository.setErrorMessage("Error while getting devices (remote) was null")
                    }
                } else {
                    mainScreenRepository.setErrorMessage("Error: ${response.errorBody()}")
                }

            }
        })

    }

    fun fetchDevicesEditInfo(deviceId: Int) {
        NetworkingManager().editCreateDeviceData(deviceId).enqueue(object : Callback<EditDeviceResponse>{
            override fun onFailure(call: Call<EditDeviceResponse>, t: Throwable) {
                // There is no local fallback for edit data, so a transport failure is only
                // reported as a message.
                mainScreenRepository.setErrorMessage(t.localizedMessage)
            }

            override fun onResponse(call: Call<EditDeviceResponse>, response: Response<EditDeviceResponse>) {
                if (response.isSuccessful) {
                    // A successful response with a null body is dropped without any repository
                    // call or message.
                    response.body()?.let {
                        mainScreenRepository.saveEditDeviceResult(it)
                    }
                } else {
                    // HTTP errors here are only logged and never reach the repository, so the
                    // screen gets no error message for them.
                    if (response.errorBody() != null) {
                        Log.i("RemoteMapActivityData", NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        Log.i("RemoteMapActivityData", app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    fun updateDevicesRequest() {
        NetworkingManager().getDevicesLatest().enqueue(object: Callback<UpdateDevicesResponse> {
            override fun onResponse(call: Call<UpdateDevicesResponse>, response: Response<UpdateDevicesResponse>) {
                // An empty items list produces no conversion and no repository call, so nothing
                // changes until a later update contains devices.
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let {
                        if (it.items.isNotEmpty()) {
                            convertToDevices(it.items)
                        }
                    }
                } else {
                    response.errorBody()
                }
            }

            override fun onFailure(call: Call<UpdateDevicesResponse>, t: Throwable) {
                // Failed updates are ignored
            }
        })
    }

    /**
     * Each DeviceUpdated maps to exactly one Device, so the output list always has the same size
     * as the input. course is turned into a String and timestamp into a Long to fit Device's field
     * types.
     */
    private fun convertToDevices(updatedDevices: List<DeviceUpdated>) {
        val devices = ArrayList<Device>()
        for (item in updatedDevices) {
            // TypeToken keeps the generic element type so that Gson builds lists of Sensor,
            // Service and TailItem rather than untyped maps.
            val sensorsType = object : TypeToken<ArrayList<Sensor>>() {}.type
            val servicesType = object : TypeToken<ArrayList<Service>>() {}.type
            val tailType = object : TypeToken<ArrayList<TailItem>>() {}.type

            val device = Device().apply {
                address = item.address
                altitude = item.altitude
                course = item.course.toString()
                device_data = item.device_data
                distance_unit_hour = item.distance_unit_hour
                driver_data = item.driver_data
                engine_status = item.engine_status
                icon_color = item.icon_color
                icon_colors = item.icon_colors
                id = item.id
                lat = item.lat
                lng = item.lng
                name = item.name
                online = item.online
                power = item.power
                protocol = item.protocol

                // Null, empty and blank strings are skipped, so the Device keeps its default
                // sensors instead of failing to parse.
                if (item.sensors != null && item.sensors != "" && item.sensors.isNotBlank()) {
                    // If Gson yields null, the assignment below is skipped and the default stays
                    // in place.
                    val sensors: ArrayList<Sensor>? = Gson().fromJson(item.sensors, sensorsType)
                    sensors?.let {
                        this.sensors = it
                    }
                }

                if (item.services != null && item.services != "" && item.services.isNotBlank()) {
                    val services: ArrayList<Service>? = Gson().fromJson(item.services, servicesType)
                    services?.let {
                        this.services = it
                    }
                }

                // The tail is parsed and the device's current position is appended after it. For
                // example, a three-point tail becomes four points, the last matching lat and lng.
                // This block must stay after lat and lng are assigned above, or the appended point
                // would use Device's defaults.
                if (item.tail != null && item.tail != "" && item.tail.isNotBlank()) {
                    val tails: ArrayList<TailItem>? = Gson().fromJson(item.tail, tailType)
                    tails?.let {
                        this.tail = it
                        // Append the device's current position as the last tail point
                        val tailNew = TailItem()
                        // Inside apply, lat and lng refer to this Device's fields, already copied
                        // from the update, and are stored as strings because TailItem holds them
                        // as strings.
                        tailNew.lat = lat.toString()
                        tailNew.lng = lng.toString()
                        this.tail.add(tailNew)
                    }
                }

                speed = item.speed
                stop_duration = item.stop_duration
                time = item.time
                timestamp = item.timestamp.toLong()
                unit_of_altitude = item.unit_of_altitude
                unit_of_capacity = item.unit_of_capacity
                unit_of_distance = item.unit_of_distance
            }
            devices.add(device)
        }

        // The repository is only notified when at least one device was built.
        if (devices.size > 0) {
            mainScreenRepository.onDevicesUpdated(devices)
        }
    }

    fun fetchUserPois() {
        NetworkingManager().getUserPois().enqueue(object: Callback<UserPoisResponse> {
            override fun onFailure(call: Call<UserPoisResponse>, t: Throwable) {
                // When the throwable has no message, the generic error string is used so the
                // repository always gets text.
                mainScreenRepository.setErrorMessage(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<UserPoisResponse>, response: Response<UserPoisResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let {
                        // An empty mapIcons list is not forwarded, so the repository is never
                        // asked to prepare an empty POI list.
                        if (it.items.mapIcons.isNotEmpty()) {
                            mainScreenRepository.prepareUserPoisList(it.items.mapIcons)
                        }
                    }
                } else if (response.errorBody() != null){
                    // The error body is turned into readable text by NetworkingHelper; if there is
                    // no error body, the generic error string is used instead.
                    mainScreenRepository.setErrorMessage(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                } else {
                    mainScreenRepository.setErrorMessage(app.getString(R.string.errorHappened))
                }
            }
        })
    }
}
