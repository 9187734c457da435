package android.gpswox.com.gpswoxclientv3.models.setup

/**
 * Collects the user's setup choices from every setup screen and dialog. The save button turns it
 * into a map with Jackson (SetupRepository.postNewObject), so each property name is sent as the
 * request key and each getter's value as its value; properties left null are sent as null.
 */
class SaveSetupDataObject {
    /**
     * These five are not nullable, so they are always sent, as 0 or an empty string when no screen
     * set them.
     */
    var timezone_id: Int = 0
    var week_start_day: Int = 0
    var unit_of_distance: String = ""
    var unit_of_capacity: String = ""
    var unit_of_altitude: String = ""

    // JSON array of the user's groups, as Gson writes it
    var groups: String? = null

    // Daylight saving time: "none", "automatic" (with a country) or "exact" (with two dates)
    var dst_type: String? = null
    var dst_country_id: Int? = null
    var date_from: String? = null
    var date_to: String? = null

    // SMS gateway
    var sms_gateway: Int = 0
    var sms_gateway_url: String? = null
    var request_method: String? = null
    var username: String? = null
    var password: String? = null
    var auth_id: String? = null
    var auth_token: String? = null
    var senders_phone: String? = null
    /**
     * Jackson sends this key as customHeaders, not custom_headers; renaming the property renames
     * the request key.
     */
    var customHeaders: String? = null
    var encoding: String? = null
}
