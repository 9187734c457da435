/*
 * Sends the network requests behind adding or editing a device's service and its checklist, and
 * passes each result on to ServicesAddEditViewModel. Each method builds a new NetworkingManager,
 * enqueues one Retrofit call and, in its callback, either calls a view model method with the
 * parsed data or reports an error. No state is kept besides the application and the view model.
 * One chain has a fixed order: saveService in fallback mode must succeed first, because its
 * response supplies the id that setServiceIdAfterFallback and addChecklistTemplateToService
 * receive. deleteServiceAfterFallbackClose later removes a service created that way.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.services.SaveServiceObject
import android.gpswox.com.gpswoxclientv3.models.services.ServiceCreationDataResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.Data
import android.gpswox.com.gpswoxclientv3.models.services.checklist.Row
import android.gpswox.com.gpswoxclientv3.models.services.checklist.RowImage
import android.gpswox.com.gpswoxclientv3.models.services.checklist.ServiceChecklistResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.gpswox.com.gpswoxclientv3.models.services.checklist.UploadPhotoResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.wrap
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps the Retrofit calls for the add/edit service screen. Every call is asynchronous and reports
 * back only by calling the setters and methods of the view model; nothing is returned to the
 * caller. Errors from every call go to the single setGlobalError, so a later failure
 * overwrites an earlier one.
 */
class ServicesAddEditRepo(private val app: Application, private val viewModel: ServicesAddEditViewModel) {

    /**
     * Requests the checklist of the service with this id and hands the parsed response to
     * setServiceChecklist. Most callbacks below follow the same branches. A 2xx response with a
     * body goes to the view model. A 2xx response with no body, such as a 204, reports the HTTP
     * reason phrase. A non-2xx response reports the text that NetworkingHelper.handleErrorBody
     * extracts from the error body, or the generic errorHappened string when there is no error
     * body.
     */
    fun getChecklistByServiceId(id: Int) {
        NetworkingManager().getServicesChecklist(id).enqueue(object : Callback<ServiceChecklistResponse>{
            // Retrofit calls onFailure when no HTTP response was received, for example on a
            // network error. The cause's localized message is shown, or errorHappened when that
            // message is null.
            override fun onFailure(call: Call<ServiceChecklistResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<ServiceChecklistResponse>, response: Response<ServiceChecklistResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // body() is read a second time here, and the null check just above covers
                        // the !!.
                        viewModel.setServiceChecklist(response.body()!!)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        // The error body is passed on as is; the text the user sees depends
                        // entirely on NetworkingHelper.handleErrorBody.
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    /**
     * Sends the edited service to be stored under serviceId.
     */
    fun updateService(serviceId: Int, service: SaveServiceObject) {
        NetworkingManager().updateService(serviceId, service.wrap()).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // The local service object is passed to savedSuccessfully, not anything
                        // read from the response body. The view model therefore gets the values
                        // that were sent, even if the server changed them.
                        viewModel.savedSuccessfully(service)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    /**
     * Creates the service under service.deviceId. fallback and templateData are used together:
     * templateData is read only when fallback is true.
     */
    fun saveService(service: SaveServiceObject, fallback: Boolean = false, templateData: TemplateData? = null) {
        // The device id comes from the service object itself, so service.deviceId has to be set
        // before this call.
        NetworkingManager().createNewService(service.deviceId, service.wrap()).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        if (!fallback) {
                            // In normal mode the local service object is passed on, as in
                            // updateService.
                            viewModel.savedSuccessfully(service)
                        } else {
                            // In fallback mode the service is created only to get an id for
                            // attaching a checklist template. An id of 0 is treated as "no usable
                            // id", so neither setServiceIdAfterFallback nor the template step runs,
                            // and no error is reported either.
                            if (response.body()!!.id != 0) {
                                // The same response id is passed to the view model and to the
                                // template request, so both refer to the service that was just
                                // created.
                                viewModel.setServiceIdAfterFallback(response.body()!!.id)
                                // The template request is only started here, inside the success
                                // callback, so it never runs before the service exists. When
                                // templateData is null, the id is still stored but no template is
                                // attached.
                                templateData?.let{addChecklistTemplateToService(response.body()!!.id, templateData)}
                            }
                        }
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }

        } )
    }

    /**
     * Loads the data needed to create a service for deviceId; the result goes to
     * setServiceCreationData.
     */
    fun getServiceCreationData(deviceId: Int) {
        // Example: for deviceId 7, the creation data for device 7 is requested and delivered
        // through setServiceCreationData.
        NetworkingManager().getServicesCreationData(deviceId).enqueue(object : Callback<ServiceCreationDataResponse> {
            override fun onFailure(call: Call<ServiceCreationDataResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<ServiceCreationDataResponse>, response: Response<ServiceCreationDataResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        viewModel.setServiceCreationData(response.body()!!)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    /**
     * Loads the available checklist templates through setTemplatesData.
     */
    fun fetchTemplatesList() {
        // Takes no arguments, so the same template list is requested whatever service is open.
        NetworkingManager().getTemplatesList().enqueue(object : Callback<ChecklistTemplatesResponse>{
            override fun onFailure(call: Call<ChecklistTemplatesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<ChecklistTemplatesResponse>, response: Response<ChecklistTemplatesResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        viewModel.setTemplatesData(response.body()!!)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    /**
     * Deletes one checklist entry on the server by data.id. On success the same Data instance goes
     * back to updateAfterDelete. On failure nothing is removed locally and only the error is
     * shown.
     */
    fun deleteServiceChecklistItem(data: Data) {
        NetworkingManager().deleteChecklistFromService(data.id).enqueue(object : Callback<SuccessResponse>{
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // updateAfterDelete receives the caller's Data instance, not anything from
                        // the response.
                        viewModel.updateAfterDelete(data)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }

        })
    }

    /**
     * Attaches the template with selected.id to the service with serviceId. This is called from
     * the screen directly and also at the end of the fallback path in saveService.
     */
    fun addChecklistTemplateToService(serviceId: Int, selected: TemplateData) {
        NetworkingManager().addTemplateToServiceChecklist(serviceId, selected.id).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }
            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // No response data is passed along; updateAfterNewServiceChecklistAdd is
                        // only told that the attach succeeded.
                        viewModel.updateAfterNewServiceChecklistAdd()
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }

        })
    }

    fun sendRowCompletedStatus(row: Row) {
        // The row's current boolean is sent as a number, for example completed = true gives 1 and
        // false gives 0. Whatever value the row holds when this is called is what the server
        // receives.
        NetworkingManager().sendChecklistRowCompletedStatus(row.id, if (row.completed) 1 else 0).enqueue(object : Callback<SuccessResponse>{
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    // A successful response with a body triggers nothing, so only failures reach
                    // the view model, and a failed update leaves the row's local state unchanged.
                    if (response.body() == null) {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    /**
     * Deletes the service with this id from the server. The screen is closed through
     * closeAfterFallbackDelete only after the server confirms the deletion. If the request fails,
     * the error is shown and the close is not triggered from here.
     */
    fun deleteServiceAfterFallbackClose(serviceId: Int) {
        NetworkingManager().deleteServiceFromServer(serviceId).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        viewModel.closeAfterFallbackDelete()
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }

        })
    }

    /**
     * Sends the signe string for the checklist with this id. closeAfterSigne runs only when the
     * server answers with a 2xx response and a body.
     */
    fun signeChecklistRow(id: Int, signe: String) {
        NetworkingManager().signeChecklist(id, signe).enqueue(object : Callback<SuccessResponse>{
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        viewModel.closeAfterSigne()
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }

        })
    }

    /**
     * Uploads the already encoded image for row.id. The encoding has to be done by the caller
     * before this is called.
     */
    fun uploadImage(row: Row, encodedImage: String) {

        NetworkingManager().uploadPhoto(row.id, encodedImage).enqueue(object : Callback<UploadPhotoResponse> {
            override fun onFailure(call: Call<UploadPhotoResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<UploadPhotoResponse>, response: Response<UploadPhotoResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // Builds a new Row through copy, with an image list made of the existing
                        // images followed by the rowImage from the response. For example, a row
                        // with 2 images gets back a copy whose list lists the same 2 images plus
                        // the new one. The row that was passed in keeps its original list.
                        viewModel.updateRowsAfterUpload(row.copy(image = (row.image + response.body()!!.rowImage).toMutableList()))
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }

    /**
     * Removes the image from the view model first, then asks the server to delete it, so the list
     * updates without waiting for the network.
     */
    fun deleteImage(image: RowImage) {
        // This removal runs before the request and is not undone in any callback. After a failure
        // the image is gone locally but may still exist on the server, and only the error message
        // tells the user.
        viewModel.updateImagesListAfterDelete(image)
        NetworkingManager().deleteImageFromRow(image.id).enqueue(object : Callback<SuccessResponse> {
            override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // Success is signalled by writing 1 to updateAllChecklist instead of
                        // calling a method. The image itself was already removed from the view
                        // model before the request.
                        viewModel.updateAllChecklist.value = 1
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    if (response.errorBody() != null) {
                        viewModel.setGlobalError(NetworkingHelper.handleErrorBody(response.errorBody()!!))
                    } else {
                        viewModel.setGlobalError(app.getString(R.string.errorHappened))
                    }
                }
            }
        })
    }
}
