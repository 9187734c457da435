/*
 * Loads and saves the settings behind the setup screen by sending Retrofit requests through
 * NetworkingManager and pushing every result or error into the shared SetupSharedViewModel. One
 * call fills the view model with the current settings and all their option lists. Four paged
 * loaders fetch drivers, custom events, GPRS templates and SMS templates one page per call, and
 * each loader keeps its own next-page and last-page counters. A save call turns a
 * SaveSetupDataObject into a map and posts it. All requests are asynchronous, so results arrive
 * later in callbacks, and every kind of failure ends in the view model's global error setter.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.main.MainSetupFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.objects.ObjectSetupFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.sms.SmsSetupFragment
import android.gpswox.com.gpswoxclientv3.models.setup.SaveSetupDataObject
import android.gpswox.com.gpswoxclientv3.models.setup.custom_events.CustomEventsResponse
import android.gpswox.com.gpswoxclientv3.models.setup.driver.DriversDataResponse
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.DSTData
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.EditSetupDataResponse
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.SmsGatewayData
import android.gpswox.com.gpswoxclientv3.models.setup.gprs_sms_template.UserGprsTemplatesResponse
import android.gpswox.com.gpswoxclientv3.models.setup.sms_template.UserSmsTemplateResponse
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.util.Log
import androidx.fragment.app.Fragment
import com.fasterxml.jackson.databind.ObjectMapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no fetched data itself: everything goes to viewModel, and app is used only to read the
 * fallback error string. The page counters below are its only state and are never reset, so a new
 * repository is needed to start the lists from page 1 again.
 */
class SetupRepository(
    val viewModel: SetupSharedViewModel,
    val app: Application
) {

    /**
     * Next drivers page to request. It rises by one only after a successful response, so a failed
     * request is retried with the same page on the next call.
     */
    private var userDriversPage: Int
    private var eventsPage: Int
    /**
     * Last drivers page as reported by the server. Its starting value of 1 only lets the first
     * call through; the first successful response replaces it with the real lastPage.
     */
    private var lastUserDriversPage: Int
    private var lastEventsPage: Int
    private var lastUserGprsTemplatesPage: Int
    private var gprsTemplatesPage: Int
    private var lastUserSmsTemplatesPage: Int
    private var smsTemplatesPage: Int

    /**
     * All counters start at 1, so each loader's first check is 1 >= 1 and passes before any
     * lastPage is known.
     */
    init {
        userDriversPage = 1
        eventsPage = 1
        lastUserDriversPage = 1
        lastEventsPage = 1
        lastUserGprsTemplatesPage = 1
        gprsTemplatesPage = 1
        lastUserSmsTemplatesPage = 1
        smsTemplatesPage = 1
    }

    /**
     * A LinkedHashMap keeps insertion order, so callers iterating the map get the tabs as Main,
     * Object, SMS. Each call builds new fragment instances, and the keys are plain literal
     * strings.
     */
    fun getNavFragments(): Map<String, Fragment> {
        val tabs = LinkedHashMap<String, Fragment>()
        tabs["Main"] = MainSetupFragment.newInstance()
        tabs["Object"] = ObjectSetupFragment.newInstance()
        tabs["SMS"] = SmsSetupFragment.newInstance()
        return tabs
    }

    /**
     * Loads the whole current settings in one unpaged request. On success it passes the item and
     * each option list to the view model as mutable copies, then groups some fields into DSTData
     * and SmsGatewayData objects.
     */
    fun fetchEditSetupData() {
        NetworkingManager().getSetupData().enqueue(object : Callback<EditSetupDataResponse> {
            // Called for network or conversion failures; it shows the throwable's localized
            // message, or the generic error string when that message is null.
            override fun onFailure(call: Call<EditSetupDataResponse>, t: Throwable) {
                viewModel.setGlobalActivityError(
                    t.localizedMessage ?: app.getString(R.string.errorHappened)
                )
            }

            override fun onResponse(
                call: Call<EditSetupDataResponse>,
                response: Response<EditSetupDataResponse>
            ) {
                // The null-body check guards the !! below: Retrofit can report success with no
                // body, for example on a 204, and !! would then throw.
                if (response.isSuccessful && response.body() != null) {
                    val editSetupDataResponse = response.body()!!
                    viewModel.setExistingDataItem(editSetupDataResponse.item)
                    viewModel.setUnitsOfDistanceFullList(editSetupDataResponse.unitsOfDistance.toMutableList())
                    viewModel.setUnitsOfCapacityFullList(editSetupDataResponse.unitsOfCapacity.toMutableList())
                    viewModel.setUnitsOfAltitudeFullList(editSetupDataResponse.unitsOfAltitude.toMutableList())
                    viewModel.setStartWeekdays(editSetupDataResponse.weekStartDays.toMutableList())
                    viewModel.setWeekdays(editSetupDataResponse.weekdays.toMutableList())
                    viewModel.setTimezones(editSetupDataResponse.timezones.toMutableList())
                    viewModel.setGroups(editSetupDataResponse.groups.toMutableList())
                    // Three separate response fields go into one DSTData so the view model gets
                    // them together; addAll appends to whatever lists a new DSTData starts with.
                    val dstData = DSTData()
                    dstData.dstCountries.addAll(editSetupDataResponse.dstCountries)
                    dstData.dstTypes.addAll(editSetupDataResponse.dstTypes)
                    dstData.userDst = editSetupDataResponse.userDst
                    viewModel.setDayLightSavingTimeData(dstData)
                    // The gateway object mixes option lists from the top level of the response
                    // with the user's current gateway values from item, plus the queue count.
                    val smsGatewayData = SmsGatewayData()
                    smsGatewayData.authenticationSelect.addAll(editSetupDataResponse.authenticationSelect)
                    smsGatewayData.encodingSelect.addAll(editSetupDataResponse.encodingSelect)
                    smsGatewayData.requestMethodSelect.addAll(editSetupDataResponse.requestMethodSelect)
                    smsGatewayData.smsGateway = editSetupDataResponse.item.smsGateway
                    smsGatewayData.smsGatewayAppDate = editSetupDataResponse.item.smsGatewayAppDate
                    smsGatewayData.smsGatewayParams = editSetupDataResponse.item.smsGatewayParams
                    smsGatewayData.smsGatewayUrl = editSetupDataResponse.item.smsGatewayUrl
                    smsGatewayData.smsQueueCount = editSetupDataResponse.smsQueueCount
                    viewModel.setSmsGatewayData(smsGatewayData)
                } else if (response.errorBody() != null) {
                    viewModel.setGlobalActivityError(
                        NetworkingHelper.handleErrorBody(
                            response.errorBody()!!
                        )
                    )
                } else {
                    // Reached only when the response is neither a success with a body nor carries
                    // an error body.
                    viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                }
            }

        })
    }

    /**
     * Sends a request only while the next page is not past the last known page. The counters
     * change only inside a successful onResponse, so the check always uses the state left by the
     * previous completed page.
     */
    fun fetchDriversData() {
        if (lastUserDriversPage >= userDriversPage) {
            NetworkingManager().getUserDrivers(userDriversPage)
                .enqueue(object : Callback<DriversDataResponse> {
                    override fun onFailure(call: Call<DriversDataResponse>, t: Throwable) {
                        viewModel.setGlobalActivityError(
                            t.localizedMessage ?: app.getString(R.string.errorHappened)
                        )
                    }

                    override fun onResponse(
                        call: Call<DriversDataResponse>,
                        response: Response<DriversDataResponse>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            val driversDataResponse = response.body()!!
                            // Worked example: page 1 returns lastPage 3, leaving counters at 2 and
                            // 3; calls then fetch pages 2 and 3; after page 3 returns the next
                            // page is 4, and 3 >= 4 fails, so no further request is sent.
                            lastUserDriversPage = driversDataResponse.items.drivers.lastPage
                            userDriversPage += 1
                            // Only the current page's data is passed; whether it is appended to or
                            // replaces earlier pages is up to the view model.
                            viewModel.setDriversData(driversDataResponse.items.drivers.data)
                        } else if (response.errorBody() != null) {
                            viewModel.setGlobalActivityError(
                                NetworkingHelper.handleErrorBody(
                                    response.errorBody()!!
                                )
                            )
                        } else {
                            viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                        }
                    }
                })
        } else {
            // Once every page has been loaded, no request is sent and the view model gets
            // isLoading = true instead. Whatever watches that flag decides what it means past the
            // end.
            viewModel.isLoading = true
        }
    }

    /**
     * Same paging scheme as the drivers loader, with its own eventsPage and lastEventsPage, so the
     * two lists advance independently.
     */
    fun fetchEvents() {
        if (lastEventsPage >= eventsPage) {
            NetworkingManager().getCustomEvents(eventsPage)
                .enqueue(object : Callback<CustomEventsResponse> {
                    override fun onFailure(call: Call<CustomEventsResponse>, t: Throwable) {
                        viewModel.setGlobalActivityError(
                            t.localizedMessage ?: app.getString(R.string.errorHappened)
                        )
                    }

                    override fun onResponse(
                        call: Call<CustomEventsResponse>,
                        response: Response<CustomEventsResponse>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            val customEventsResponse = response.body()!!
                            lastEventsPage = customEventsResponse.items.events.lastPage
                            eventsPage += 1
                            // The page's customEventData list is what the view model receives; the
                            // surrounding paging fields only update the counters.
                            viewModel.setEventsData(customEventsResponse.items.events.customEventData)
                        } else if (response.errorBody() != null) {
                            viewModel.setGlobalActivityError(
                                NetworkingHelper.handleErrorBody(
                                    response.errorBody()!!
                                )
                            )
                        } else {
                            viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                        }
                    }
                })
        } else {
            viewModel.isLoading = true
        }
    }

    /**
     * Same paging scheme again, using the GPRS template counters and the userGprsTemplates part of
     * the response.
     */
    fun fetchGprsTemplates() {
        if (lastUserGprsTemplatesPage >= gprsTemplatesPage) {
            NetworkingManager().getUserGprsTemplates(gprsTemplatesPage)
                .enqueue(object : Callback<UserGprsTemplatesResponse> {
                    override fun onFailure(call: Call<UserGprsTemplatesResponse>, t: Throwable) {
                        viewModel.setGlobalActivityError(
                            t.localizedMessage ?: app.getString(R.string.errorHappened)
                        )
                    }

                    override fun onResponse(
                        call: Call<UserGprsTemplatesResponse>,
                        response: Response<UserGprsTemplatesResponse>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            val gprsTemplatesResponse = response.body()!!
                            // lastPage is read from every response, so a change in page count on
                            // the server is picked up on the next page load.
                            lastUserGprsTemplatesPage =
                                gprsTemplatesResponse.items.userGprsTemplates.lastPage
                            gprsTemplatesPage += 1
                            viewModel.setGprsTemplatesData(gprsTemplatesResponse.items.userGprsTemplates.data)
                        } else if (response.errorBody() != null) {
                            viewModel.setGlobalActivityError(
                                NetworkingHelper.handleErrorBody(
                                    response.errorBody()!!
                                )
                            )
                        } else {
                            viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                        }
                    }
                })
        } else {
            viewModel.isLoading = true
        }
    }

    /**
     * Same paging scheme, using the SMS template counters and the userSmsTemplates part of the
     * response.
     */
    fun fetchSmsTemplates() {
        if (lastUserSmsTemplatesPage >= smsTemplatesPage) {
            NetworkingManager().getUserSmsTemplates(smsTemplatesPage)
                .enqueue(object : Callback<UserSmsTemplateResponse> {
                    override fun onFailure(call: Call<UserSmsTemplateResponse>, t: Throwable) {
                        viewModel.setGlobalActivityError(
                            t.localizedMessage ?: app.getString(R.string.errorHappened)
                        )
                    }

                    override fun onResponse(
                        call: Call<UserSmsTemplateResponse>,
                        response: Response<UserSmsTemplateResponse>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            val smsTemplateResponse = response.body()!!
                            // As with the other loaders, the last page is taken before the page
                            // number rises, so the next call compares against the newest server
                            // value.
                            lastUserSmsTemplatesPage =
                                smsTemplateResponse.items.userSmsTemplates.lastPage
                            smsTemplatesPage += 1
                            viewModel.setSmsTemplatesData(smsTemplateResponse.items.userSmsTemplates.data)
                        } else if (response.errorBody() != null) {
                            viewModel.setGlobalActivityError(
                                NetworkingHelper.handleErrorBody(
                                    response.errorBody()!!
                                )
                            )
                        } else {
                            viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                        }
                    }
                })
        } else {
            viewModel.isLoading = true
        }
    }

    /**
     * convertValue returns a raw Map, so the cast to Map<String, Any?> below cannot be checked at
     * runtime; it relies on Jackson using property names, which are strings, as keys.
     */
    @Suppress("UNCHECKED_CAST")
    fun postNewObject(savingObject: SaveSetupDataObject) {
        // Jackson turns the object's serializable properties into map entries, nesting objects as
        // maps, so the request gets the same field names Jackson would write as JSON.
        val objectMap = ObjectMapper().convertValue(savingObject, Map::class.java)
        // toMap copies the entries into a read-only Kotlin map before it is handed to the request.
        val mappedData = objectMap.toMap()
        // Writes the full map to logcat at error level under the tag "maped".
        Log.e("maped", mappedData.toString())
        NetworkingManager().editSetupData(mappedData as Map<String, Any?>)
            .enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    viewModel.setGlobalActivityError(
                        t.localizedMessage ?: app.getString(R.string.errorHappened)
                    )
                }

                // The response type is Void, so no body is read; any 2xx status counts as a
                // successful save and tells the view model with true.
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (response.isSuccessful) {
                        viewModel.onEditDataSuccess(true)
                    } else if (response.errorBody() != null) {
                        viewModel.setGlobalActivityError(
                            NetworkingHelper.handleErrorBody(
                                response.errorBody()!!
                            )
                        )
                    } else {
                        viewModel.setGlobalActivityError(app.getString(R.string.errorHappened))
                    }
                }

            })
    }

}
