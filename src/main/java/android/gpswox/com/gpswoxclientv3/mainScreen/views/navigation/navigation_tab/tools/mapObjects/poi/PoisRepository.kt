/*
 * Wraps the POI endpoints of NetworkingManager in asynchronous Retrofit calls and reports every
 * outcome back to the PoisSharedViewModel it was built with, so it keeps no state of its own. Each
 * method enqueues one request, and its callback either hands data to the view model (a fetched
 * list, a removal, an edited or newly created POI) or sets the shared error message. Every method
 * handles errors the same way. A transport failure uses the throwable's message, an HTTP error
 * uses the text parsed from the error body, and any other reply falls back to a generic string.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.UserPoisResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Application is used only to read the generic error string, and every result is written back
 * through the view model's public setters.
 */
class PoisRepository(private val viewModel: PoisSharedViewModel, private val app: Application) {

    /**
     * Loads the user's POIs. A successful reply whose mapIcons list is empty does not replace the
     * current list; it sets the error message to the literal "empty", so observers of the list see
     * no change.
     */
    fun fetchUserPois() {
        NetworkingManager.invoke().getUserPois().enqueue(object : Callback<UserPoisResponse> {
            override fun onFailure(call: Call<UserPoisResponse>, t: Throwable) {
                // localizedMessage can be null for some throwables, hence the fallback to the
                // generic string.
                viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(
                call: Call<UserPoisResponse>,
                response: Response<UserPoisResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    if (body != null && body.items.mapIcons.isNotEmpty()) {
                        viewModel.setUserPoisList(body.items.mapIcons)
                    } else {
                        viewModel.setGlobalActivityError("empty")
                    }
                } else if (response.errorBody() != null) {
                    // An unsuccessful reply that carries an error body is turned into a message by
                    // NetworkingHelper, and the !! relies on the null check just above.
                    viewModel.setGlobalActivityError(
                        NetworkingHelper.handleErrorBody(response.errorBody()!!)
                    )
                } else {
                    // This branch is reached only when the reply neither succeeded with a body nor
                    // carried an error body.
                    viewModel.setGlobalActivityError(
                        app.getString(R.string.errorHappened)
                    )
                }
            }
        })
    }

    /**
     * Sends the POI's current flag to the server as a boolean: active "1" becomes true, and any
     * other value, such as "0", becomes false. The id must be a numeric string, because toInt()
     * runs before the request is queued and throws otherwise. On success nothing is updated
     * locally, so the item and the list keep whatever state they had when the call was made.
     */
    fun updatePoiActiveStatus(item: MapIcon) {
        NetworkingManager.invoke().changePoiActiveStatus(item.id.toInt(), item.active == "1")
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                       // poi active/passive status changed successfully
                    } else if (response.errorBody() != null) {
                        viewModel.setGlobalActivityError(
                            NetworkingHelper.handleErrorBody(response.errorBody()!!)
                        )
                    } else {
                        viewModel.setGlobalActivityError(
                            app.getString(R.string.errorHappened)
                        )
                    }
                }
            })
    }

    /**
     * Deletes the POI on the server by its numeric id. Only after a successful reply is the item
     * removed from the shared list, which also sets dismissNeeded.
     */
    fun deletePoi(item: MapIcon) {
        NetworkingManager.invoke().deletePoi(item.id.toInt())
            .enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        viewModel.updatePoisListAfterDelete(item)
                    } else if (response.errorBody() != null) {
                        viewModel.setGlobalActivityError(
                            NetworkingHelper.handleErrorBody(response.errorBody()!!)
                        )
                    } else {
                        viewModel.setGlobalActivityError(
                            app.getString(R.string.errorHappened)
                        )
                    }
                }
            })
    }

    /**
     * Saves edits to an existing POI, parsing both id and mapIconId with toInt() before the call.
     * coordinates is sent in the lat/lng form the view model keeps it in, and on success the same
     * object replaces the list entry that has its id.
     */
    fun updatePoi(savingObject: MapIcon) {
        NetworkingManager.invoke().updatePoi(savingObject.id.toInt(),
            savingObject.name,
            savingObject.description,
            savingObject.mapIconId.toInt(),
            savingObject.coordinates).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(
                call: Call<SuccessResponse>,
                response: Response<SuccessResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    viewModel.updatePoisList(savingObject)
                } else if (response.errorBody() != null) {
                    viewModel.setGlobalActivityError(
                        NetworkingHelper.handleErrorBody(response.errorBody()!!)
                    )
                } else {
                    viewModel.setGlobalActivityError(
                        app.getString(R.string.errorHappened)
                    )
                }
            }
        })
    }

    /**
     * Creates a POI from the same fields as updatePoi but without an id, and mapIconId must
     * likewise parse as an integer.
     */
    fun saveNewPoi(savingObject: MapIcon) {
        // No id is sent for a new POI; the saved object takes the id the server gives it before it is
        // added to the local list.
        NetworkingManager.invoke().createNewPoi(savingObject.name,
            savingObject.description,
            savingObject.mapIconId.toInt(),
            savingObject.coordinates).enqueue(object : Callback<SuccessResponse> {
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    viewModel.setGlobalActivityError(t.localizedMessage ?: app.getString(R.string.errorHappened))
                }

                override fun onResponse(
                    call: Call<SuccessResponse>,
                    response: Response<SuccessResponse>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        // With the server's id, switching, deleting or saving again reach this POI.
                        savingObject.id = response.body()!!.id.toString()
                        // No list entry carries the freshly assigned id yet, so updatePoisList
                        // appends the POI and re-sorts the list.
                        viewModel.updatePoisList(savingObject)
                    } else if (response.errorBody() != null) {
                        viewModel.setGlobalActivityError(
                            NetworkingHelper.handleErrorBody(response.errorBody()!!)
                        )
                    } else {
                        viewModel.setGlobalActivityError(
                            app.getString(R.string.errorHappened)
                        )
                    }
                }
            })
    }
}
