/*
 * Declares the Retrofit service for the tracking server and keeps one shared instance of it.
 * Callers get it with NetworkingManager(), which builds it on first use from the base URL stored
 * in ShPref. After that URL is rewritten, createRetrofit must run, or later calls still go to the
 * earlier host. An interceptor appends the api hash and language when each request is sent. Gson
 * parses the answers, and callbacks are posted to the main thread.
 */
package android.gpswox.com.gpswoxclientv3.utils.networking

import android.gpswox.com.gpswoxclientv3.models.SuccessResponse
import android.gpswox.com.gpswoxclientv3.models.alerts.GetAlertsResponse
import android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.SendCommandDataResponse
import android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.SendGprsCommandResponse
import android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse
import android.gpswox.com.gpswoxclientv3.models.commands.smsCommands.SmsTemplatesResponse
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.models.devices.PutDevicesGroupResponse
import android.gpswox.com.gpswoxclientv3.models.devices.UpdateDevicesResponse
import android.gpswox.com.gpswoxclientv3.models.edit_device.EditDeviceResponse
import android.gpswox.com.gpswoxclientv3.models.geofences.GeofencesGetResult
import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.models.history.historyMessages.HistoryMessagesResponse
import android.gpswox.com.gpswoxclientv3.models.login.LoginResponse
import android.gpswox.com.gpswoxclientv3.models.notifications.NotificationsResult
import android.gpswox.com.gpswoxclientv3.models.poi.icons.GetPoiIconsResponse
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.UserPoisResponse
import android.gpswox.com.gpswoxclientv3.models.services.ServiceCreationDataResponse
import android.gpswox.com.gpswoxclientv3.models.services.ServicesResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.ServiceChecklistResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.UploadPhotoResponse
import android.gpswox.com.gpswoxclientv3.models.setup.custom_events.CustomEventsResponse
import android.gpswox.com.gpswoxclientv3.models.setup.driver.DriversDataResponse
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.EditSetupDataResponse
import android.gpswox.com.gpswoxclientv3.models.setup.gprs_sms_template.UserGprsTemplatesResponse
import android.gpswox.com.gpswoxclientv3.models.setup.sms_template.UserSmsTemplateResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskPrioritiesResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTaskStatusesResponse
import android.gpswox.com.gpswoxclientv3.models.tasks.responses.GetTasksResponse
import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import net.alexandroid.shpref.ShPref
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The server API. Each path is the method name, relative to the stored base URL
 * (ShPref "base_app_url", of the form <scheme>://<host>/api/). get* methods are GETs with query
 * parameters; the others are form POSTs (a map that may hold nulls goes as a JSON body).
 * Every request also carries user_api_hash and lang, added by the client's interceptor.
 */
@JvmSuppressWildcards
interface NetworkingManager {

    /**
     * NetworkingManager() resolves to the operator invoke here, since an interface has no
     * constructor. Every such caller shares one OkHttp client and connection pool until
     * createRetrofit replaces them.
     */
    companion object {
        /** Used while no server has been chosen yet; nothing answers there. */
        private const val PLACEHOLDER_BASE_URL = "http://localhost/api/"

        /**
         * Volatile makes an instance written inside the lock visible to threads that read it
         * outside. invoke checks for null both before and inside synchronized, so two threads
         * racing on first use build only one instance.
         */
        @Volatile
        private var service: NetworkingManager? = null

        /** The service for the stored base URL, built on first use. */
        operator fun invoke(): NetworkingManager =
            service ?: synchronized(this) { service ?: build().also { service = it } }

        /** Rebuilds the service after "base_app_url" changed. */
        fun createRetrofit() {
            // This replaces the instance even when one exists. Call objects already taken from the
            // old instance keep its base URL and client.
            synchronized(this) { service = build() }
        }

        private fun build(): NetworkingManager {
            val stored = ShPref.getString("base_app_url", "")
            val baseUrl = HttpUrl.parse(stored) ?: HttpUrl.get(PLACEHOLDER_BASE_URL)

            // The api hash and language are read on each request, since they change after the
            // service is built (login, logout, language pick).
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request()
                    // addQueryParameter appends to any query already present, on GETs and form
                    // POSTs alike, so POST fields stay in the body while these two go in the URL.
                    // For example, a request becomes
                    // ".../api/getDevicesLatest?user_api_hash=<hash>&lang=en". Before login the
                    // stored hash is empty, so the parameter is sent with no value.
                    val url = request.url().newBuilder()
                        .addQueryParameter("user_api_hash", ShPref.getString("user_hash_key_api", ""))
                        .addQueryParameter("lang", currentLanguage())
                        .build()
                    // Only the URL is swapped; newBuilder carries over the method, headers and
                    // body.
                    chain.proceed(request.newBuilder().url(url).build())
                }
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()

            // Retrofit reads each method's annotations when it is first called, so an annotation
            // mistake surfaces then. Call<Void> answers are not parsed at all.
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // Callbacks run on the main thread (as the callers set LiveData values in them).
                .callbackExecutor { command -> Handler(Looper.getMainLooper()).post(command) }
                // JSON bodies carry their null values as the callers build them.
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().serializeNulls().create()))
                .build()
                .create(NetworkingManager::class.java)
        }

        private fun currentLanguage(): String {
            val stored = ShPref.getString("language_code_key_pref", "")
            // A stored code wins; otherwise the device's default language is sent, for example
            // "de" on a phone set to German.
            return if (stored.isNotEmpty()) stored else Locale.getDefault().language
        }
    }

    //=====Login and push token=====
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("email") email: String, @Field("password") password: String): Call<LoginResponse>

    /**
     * FreeRequestCallers enqueues this call and stores the token only for a successful answer with
     * status 1.
     */
    @FormUrlEncoded
    @POST("updateFcmToken")
    fun updateFcmToken(@Field("token") token: String): Call<SuccessResponse>

    //=====Events=====
    @GET("fetchEvents")
    fun fetchEvents(@Query("page") page: Int): Call<NotificationsResult>

    /**
     * Returns the same result type as fetchEvents, narrowed to one device by device_id.
     */
    @GET("getDeviceEvents")
    fun getDeviceEvents(@Query("page") page: Int, @Query("device_id") deviceId: Int): Call<NotificationsResult>

    //=====History=====
    @GET("getDeviceHistory")
    fun getDeviceHistory(@QueryMap params: Map<String, Any?>): Call<HistoryResponse>

    /**
     * Each map entry is written with toString as a query parameter next to page. A "page" key in
     * the map would send that parameter twice.
     */
    @GET("getDeviceHistoryMessages")
    fun getDeviceHistoryMessages(@QueryMap params: Map<String, Any?>, @Query("page") page: Int): Call<HistoryMessagesResponse>

    //=====Tasks=====
    @GET("getTasks")
    fun getTasks(@Query("page") page: Int, @QueryMap params: Map<String, String>): Call<GetTasksResponse>

    @GET("getTasksStatuses")
    fun getTasksStatuses(): Call<GetTaskStatusesResponse>

    @GET("getTaskPriorities")
    fun getTaskPriorities(): Call<GetTaskPrioritiesResponse>

    /**
     * FieldMap entries become form fields beside task_id. A task_id key in the map would add the
     * field a second time.
     */
    @FormUrlEncoded
    @POST("editTask")
    fun editTask(@Field("task_id") taskId: Int, @FieldMap params: Map<String, String>): Call<TaskData>

    @FormUrlEncoded
    @POST("addTask")
    fun addTask(@FieldMap params: Map<String, String>): Call<TaskData>

    @FormUrlEncoded
    @POST("deleteTask")
    fun deleteTask(@Field("task_id") taskId: Int): Call<SuccessResponse>

    //=====Alerts=====
    @GET("getAlerts")
    fun getAlerts(): Call<GetAlertsResponse>

    /**
     * active is sent as an Int, such as 1 or 0. changeDeviceActiveStatus and changePoiActiveStatus
     * send a Boolean instead, which goes out as "true" or "false".
     */
    @FormUrlEncoded
    @POST("changeAlertStatus")
    fun changeAlertStatus(@Field("alert_id") alertId: Int, @Field("active") active: Int): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("deleteAlert")
    fun deleteAlert(@Field("alert_id") alertId: Int): Call<SuccessResponse>

    //=====Devices=====
    @GET("getDevices")
    fun getDevices(): Call<List<DevicesCallResult>>

    /**
     * Unlike getDevices, whose body is a top-level JSON array parsed into a List, this answer is a
     * single object.
     */
    @GET("getDevicesLatest")
    fun getDevicesLatest(): Call<UpdateDevicesResponse>

    @FormUrlEncoded
    @POST("changeDeviceActiveStatus")
    fun changeDeviceActiveStatus(@Field("device_id") deviceId: Int, @Field("active") active: Boolean): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("editCreateDeviceData")
    fun editCreateDeviceData(@Field("device_id") deviceId: Int): Call<EditDeviceResponse>

    /**
     * Success is known only from the HTTP status, since Void skips parsing. Map values go through
     * toString, so an Int 5 and a String "5" send the same field.
     */
    @FormUrlEncoded
    @POST("editDevice")
    fun editDevice(@Field("device_id") deviceId: Int, @FieldMap params: Map<String, Any>): Call<Void>

    /**
     * Without FormUrlEncoded, Gson writes the map as a JSON object, and serializeNulls keeps each
     * null entry as "key": null. The interceptor's two parameters still go in the URL.
     */
    @POST("createDevice")
    fun createDevice(@Body params: Map<String, Any?>): Call<Void>

    //=====Device groups=====
    @FormUrlEncoded
    @POST("updateGroup")
    fun updateGroup(
        @Field("group_id") groupId: Int,
        @Field("title") title: String,
        @Field("device_ids[]") deviceIds: List<Int>
    ): Call<PutDevicesGroupResponse>

    /**
     * A list under a Field is repeated once per element: ids [3, 7] go as device_ids[]=3 and
     * device_ids[]=7, and an empty list adds no field. updateGroup and sendSmsCommand encode their
     * lists the same way.
     */
    @FormUrlEncoded
    @POST("createGroup")
    fun createGroup(@Field("title") title: String, @Field("device_ids[]") deviceIds: List<Int>): Call<PutDevicesGroupResponse>

    //=====Commands=====
    @GET("getSmsTemplates")
    fun getSmsTemplates(@Query("page") page: Int): Call<SmsTemplatesResponse>

    @FormUrlEncoded
    @POST("sendSmsCommand")
    fun sendSmsCommand(@Field("message") message: String, @Field("device_ids[]") deviceIds: List<Int>): Call<SuccessResponse>

    @GET("getSendCommandData")
    fun getSendCommandData(): Call<SendCommandDataResponse>

    @GET("getDeviceCommands")
    fun getDeviceCommands(@Query("device_id") deviceId: Int): Call<List<DeviceCommandsResponse>>

    /**
     * The map's entries are sent as extra form fields beside device_id and type.
     */
    @FormUrlEncoded
    @POST("sendGprsCommand")
    fun sendGprsCommand(
        @Field("device_id") deviceId: Int,
        @Field("type") type: String,
        @FieldMap params: Map<String, Any>?
    ): Call<SendGprsCommandResponse>

    //=====Geofences=====
    @GET("getGeofences")
    fun getGeofences(): Call<GeofencesGetResult>

    /**
     * Only the id is sent, with no target state, unlike the device and POI status calls.
     */
    @FormUrlEncoded
    @POST("changeGeofenceActiveStatus")
    fun changeGeofenceActiveStatus(@Field("geofence_id") geofenceId: Int): Call<SuccessResponse>

    /**
     * coordinates travels as one form string laid out by the caller. updateGeofence sends the same
     * four fields plus the id.
     */
    @FormUrlEncoded
    @POST("addGeofence")
    fun addGeofence(
        @Field("name") name: String,
        @Field("polygon_color") polygonColor: String,
        @Field("type") type: String,
        @Field("coordinates") coordinates: String
    ): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("updateGeofence")
    fun updateGeofence(
        @Field("geofence_id") geofenceId: Int,
        @Field("name") name: String,
        @Field("polygon_color") polygonColor: String,
        @Field("type") type: String,
        @Field("coordinates") coordinates: String
    ): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("deleteGeofence")
    fun deleteGeofence(@Field("geofence_id") geofenceId: Int): Call<SuccessResponse>

    //=====Points of interest=====
    @GET("getAllIcons")
    fun getAllIcons(): Call<GetPoiIconsResponse>

    @GET("getUserPois")
    fun getUserPois(): Call<UserPoisResponse>

    @FormUrlEncoded
    @POST("changePoiActiveStatus")
    fun changePoiActiveStatus(@Field("poi_id") poiId: Int, @Field("active") active: Boolean): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("deletePoi")
    fun deletePoi(@Field("poi_id") poiId: Int): Call<SuccessResponse>

    /**
     * Every field is required on each update, so unchanged values must be passed again as they
     * were.
     */
    @FormUrlEncoded
    @POST("updatePoi")
    fun updatePoi(
        @Field("poi_id") poiId: Int,
        @Field("name") name: String,
        @Field("description") description: String,
        @Field("map_icon_id") mapIconId: Int,
        @Field("coordinates") coordinates: String
    ): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("createNewPoi")
    fun createNewPoi(
        @Field("name") name: String,
        @Field("description") description: String,
        @Field("map_icon_id") mapIconId: Int,
        @Field("coordinates") coordinates: String
    ): Call<SuccessResponse>

    //=====Setup=====
    @GET("getSetupData")
    fun getSetupData(): Call<EditSetupDataResponse>

    /**
     * These setup lists are fetched one page per request, with the page number in the query.
     */
    @GET("getUserDrivers")
    fun getUserDrivers(@Query("page") page: Int): Call<DriversDataResponse>

    @GET("getCustomEvents")
    fun getCustomEvents(@Query("page") page: Int): Call<CustomEventsResponse>

    @GET("getUserGprsTemplates")
    fun getUserGprsTemplates(@Query("page") page: Int): Call<UserGprsTemplatesResponse>

    @GET("getUserSmsTemplates")
    fun getUserSmsTemplates(@Query("page") page: Int): Call<UserSmsTemplateResponse>

    /**
     * The map is sent as a JSON body with nulls kept, like createDevice, and no answer body is
     * parsed.
     */
    @POST("editSetupData")
    fun editSetupData(@Body params: Map<String, Any?>): Call<Void>

    //=====Services and checklists=====
    @GET("getServicesByDevice")
    fun getServicesByDevice(@Query("device_id") deviceId: Int): Call<ServicesResponse>

    @FormUrlEncoded
    @POST("deleteServiceFromServer")
    fun deleteServiceFromServer(@Field("service_id") serviceId: Int): Call<SuccessResponse>

    @GET("getServicesChecklist")
    fun getServicesChecklist(@Query("service_id") serviceId: Int): Call<ServiceChecklistResponse>

    @FormUrlEncoded
    @POST("updateService")
    fun updateService(@Field("service_id") serviceId: Int, @FieldMap params: Map<String, String>): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("createNewService")
    fun createNewService(@Field("device_id") deviceId: Int, @FieldMap params: Map<String, String>): Call<SuccessResponse>

    @GET("getServicesCreationData")
    fun getServicesCreationData(@Query("device_id") deviceId: Int): Call<ServiceCreationDataResponse>

    @GET("getTemplatesList")
    fun getTemplatesList(): Call<ChecklistTemplatesResponse>

    @FormUrlEncoded
    @POST("deleteChecklistFromService")
    fun deleteChecklistFromService(@Field("checklist_id") checklistId: Int): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("addTemplateToServiceChecklist")
    fun addTemplateToServiceChecklist(@Field("service_id") serviceId: Int, @Field("template_id") templateId: Int): Call<SuccessResponse>

    /**
     * completed is an Int field, such as 1 or 0, not a Boolean.
     */
    @FormUrlEncoded
    @POST("sendChecklistRowCompletedStatus")
    fun sendChecklistRowCompletedStatus(@Field("row_id") rowId: Int, @Field("completed") completed: Int): Call<SuccessResponse>

    /**
     * The signature is a percent-encoded form field, so each "+", "/" or "=" in it grows to three
     * bytes. uploadPhoto sends its image the same way.
     */
    @FormUrlEncoded
    @POST("signeChecklist")
    fun signeChecklist(@Field("checklist_id") checklistId: Int, @Field("signature") signature: String): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("uploadPhoto")
    fun uploadPhoto(@Field("row_id") rowId: Int, @Field("image") image: String): Call<UploadPhotoResponse>

    @FormUrlEncoded
    @POST("deleteImageFromRow")
    fun deleteImageFromRow(@Field("image_id") imageId: Int): Call<SuccessResponse>

    @FormUrlEncoded
    @POST("deleteChecklistTemplate")
    fun deleteChecklistTemplate(@Field("template_id") templateId: Int): Call<SuccessResponse>

    /** rowsMap holds the kept rows as "rows[<row id>]" fields; rows are the new ones. */
    @FormUrlEncoded
    @POST("updateChecklistTemplate")
    fun updateChecklistTemplate(
        @Field("template_id") templateId: Int,
        @Field("name") name: String,
        @Field("type") type: Int,
        @FieldMap rowsMap: Map<String, String>,
        @Field("rows[]") rows: List<String>
    ): Call<SuccessResponse>

    /**
     * Each row becomes its own rows[] field in list order. Unlike updateChecklistTemplate, no map
     * of kept rows is sent.
     */
    @FormUrlEncoded
    @POST("createChecklistTemplate")
    fun createChecklistTemplate(
        @Field("name") name: String,
        @Field("type") type: Int,
        @Field("rows[]") rows: List<String>
    ): Call<SuccessResponse>
}
