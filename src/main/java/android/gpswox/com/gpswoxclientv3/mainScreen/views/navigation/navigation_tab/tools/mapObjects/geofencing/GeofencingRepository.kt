/*
 * Sends geofence list, toggle, create, update and delete requests through NetworkingManager and
 * reports every outcome to the GeofencingSharedViewModel it was built with. Each call is enqueued,
 * so the methods return at once and the results arrive later in the Retrofit callbacks. Successful
 * replies go to the view model's list methods. Every failure goes to setGlobalActivityError as one
 * message string, whether it is an error body, a missing body or a transport exception. The view
 * model owns this repository and decides whether a save is a create or an update.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.gpswox.com.gpswoxclientv3.models.geofences.GeofencesGetResult
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the view model only to push results into it; app is used just to load the fallback error
 * string.
 */
class GeofencingRepository(private val viewModel: GeofencingSharedViewModel, private val app: Application) {

    fun fetchGeofences() {
        NetworkingManager.invoke().getGeofences().enqueue(object : Callback<GeofencesGetResult> {
            override fun onResponse(call: Call<GeofencesGetResult>, response: Response<GeofencesGetResult>) {
                // A success status with no body is treated as an error and falls through to the
                // else branch.
                if (response.isSuccessful && response.body() != null){
                    val fences = response.body()!!.items.geofences
                    // An empty list is not stored; it is reported as the error text "empty", so
                    // observers of the geofence list keep whatever they last received.
                    if (fences.isNotEmpty()){
                        viewModel.setGeofences(fences)
                    } else {
                        viewModel.setGlobalActivityError("empty")
                    }
                } else {
                    // NetworkingHelper turns a server error body into a message; without one the
                    // generic errorHappened string is shown.
                    if (response.errorBody() != null) {
                        viewModel.setGlobalActivityError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                    }
                }
            }

            override fun onFailure(call: Call<GeofencesGetResult>, t: Throwable) {
                // Transport failures such as no connection, a timeout or an unparsable reply land
                // here; a throwable with no localized message falls back to the generic string.
                viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

        })
    }

    fun changeGeofenceActiveStatus(onActiveChangedItem: Geofence) {
        if (onActiveChangedItem.id != null){
            NetworkingManager.invoke().changeGeofenceActiveStatus(onActiveChangedItem.id!!).enqueue(object : Callback<SuccessResponse> {
                // A successful toggle posts nothing back; only failures reach the view model, so
                // the locally held list is not changed by this call.
                override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                    if (!response.isSuccessful || response.body() == null){
                        if (response.errorBody() != null) {
                            viewModel.setGlobalActivityError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                        } else {
                            viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                        }
                    }
                }

                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }

            })
        } else {
            // With no id no request is sent; the problem is logged and also shown as an error.
            Log.e("onActive", "geofence id was null")
            viewModel.setGlobalActivityError("Geofence id was null")
        }
    }

    fun createNewGeofence(geofenceForSave: Geofence) {
        // Renames the coordinate keys before sending: every "latitude" becomes "lat" and every
        // "longitude" becomes "lng", so {"latitude":1.5,"longitude":2.5} is sent as
        // {"lat":1.5,"lng":2.5}.
        val processedCoordinates = geofenceForSave.coordinates?.replace("latitude", "lat")?.replace("longitude", "lng")
        // The shape type is always sent as "polygon", whatever type the geofence object holds.
        NetworkingManager.invoke().addGeofence(geofenceForSave.name!!, geofenceForSave.polygonColor!!, "polygon", processedCoordinates!!).enqueue(object : Callback<SuccessResponse>{
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    // The saved geofence keeps the server's new id and the lat/lng keys it was sent with.
                    geofenceForSave.id = response.body()!!.id
                    geofenceForSave.coordinates = processedCoordinates
                    viewModel.updateAfterGeofenceOperation(geofenceForSave)
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalActivityError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                    }
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

        })
    }

    fun updateGeofence(geofenceForSave: Geofence) {
        val processedCoordinates = geofenceForSave.coordinates?.replace("latitude", "lat")?.replace("longitude", "lng")

        // Unlike creation, this uses the id the geofence already has, so the stored id is left as
        // it is on success.
        NetworkingManager.invoke().updateGeofence(geofenceForSave.id!!, geofenceForSave.name!!, geofenceForSave.polygonColor!!,
            "polygon", processedCoordinates!!).enqueue(object : Callback<SuccessResponse> {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    // The local copy takes the renamed keys so that it matches what was sent.
                    geofenceForSave.coordinates = processedCoordinates
                    viewModel.updateAfterGeofenceOperation(geofenceForSave)
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalActivityError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                    }
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

        })
    }

    fun deleteGeofence(geofenceForSave: Geofence) {
        // The same object is handed back on success, and the view model removes the list entry
        // whose id matches it.
        NetworkingManager.invoke().deleteGeofence(geofenceForSave.id!!).enqueue(object : Callback<SuccessResponse>  {
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    viewModel.updateAfterDelete(geofenceForSave)
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalActivityError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                    }
                }
            }

            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

        })
    }
}
