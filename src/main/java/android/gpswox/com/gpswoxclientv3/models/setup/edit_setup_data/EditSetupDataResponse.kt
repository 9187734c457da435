/*
 * Holds a parsed JSON response made of one Item, a status code, a queued SMS count and many option
 * lists: timezones, distance, capacity and altitude units, groups, request methods, encodings,
 * authentication types, DST types, months, weekdays, week positions, DST countries and week start
 * days. Gson fills each property from the JSON key named in its @SerializedName.
 */
package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import android.gpswox.com.gpswoxclientv3.models.setup.sms_template.UserDst

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson can build
 * the object through it, and any key missing from the JSON keeps its default: an empty list, 0 or
 * a new Item. Only userDst is declared nullable.
 */
data class EditSetupDataResponse(
    @SerializedName("item")
    val item: Item = Item(),

    @SerializedName("timezones")
    val timezones: List<Timezone> = emptyList(),

    @SerializedName("units_of_distance")
    val unitsOfDistance: List<UnitsOfDistance> = emptyList(),

    @SerializedName("units_of_capacity")
    val unitsOfCapacity: List<UnitsOfCapacity> = emptyList(),

    @SerializedName("units_of_altitude")
    val unitsOfAltitude: List<UnitsOfAltitude> = emptyList(),

    @SerializedName("groups")
    val groups: List<Group> = emptyList(),

    @SerializedName("sms_queue_count")
    val smsQueueCount: Int = 0,

    @SerializedName("request_method_select")
    val requestMethodSelect: List<RequestMethodSelect> = emptyList(),

    @SerializedName("encoding_select")
    val encodingSelect: List<EncodingSelect> = emptyList(),

    @SerializedName("authentication_select")
    val authenticationSelect: List<AuthenticationSelect> = emptyList(),

    @SerializedName("dst_types")
    val dstTypes: List<DstType> = emptyList(),

    @SerializedName("user_dst")
    val userDst: UserDst? = UserDst(),

    @SerializedName("months")
    val months: List<Month> = emptyList(),

    @SerializedName("weekdays")
    val weekdays: List<Weekday> = emptyList(),

    @SerializedName("week_pos")
    val weekPos: List<WeekPo> = emptyList(),

    @SerializedName("dst_countries")
    val dstCountries: List<DstCountry> = emptyList(),

    @SerializedName("week_start_days")
    val weekStartDays: List<WeekStartDay> = emptyList(),

    @SerializedName("status")
    val status: Int = 0
)
