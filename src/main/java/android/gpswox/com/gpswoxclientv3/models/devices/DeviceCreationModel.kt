package android.gpswox.com.gpswoxclientv3.models.devices

/**
 * The working form of the add/edit device screens. Jackson turns it into the request map, so each
 * property name is the request field name. Empty strings and zeros mean "not set".
 */
class DeviceCreationModel {
    /**
     * Property names must match the request fields, so renaming one changes what is sent.
     */
    var name: String = ""
    var imei: String = ""
    var expiration_date: String = ""
    var icon_id: Int = 0
    var fuel_measurement_id: Int = 0
    var tail_color: String = ""
    var tail_length: Int = 0
    var min_moving_speed: Int = 0
    var min_fuel_fillings: Int = 0
    var min_fuel_thefts: Int = 0
    /**
     * Kept as text, like fuel_quantity and fuel_price in DeviceData.
     */
    var fuel_quantity: String = ""
    var fuel_price: String = ""
    var group_id: Int = 0
    var device_icons_type: String = ""
    var timezone_id: Int = 0
    /**
     * These four take the state colours of ArrowsColorsModel, which uses the same field names.
     */
    var icon_moving: String = ""
    var icon_stopped: String = ""
    var icon_offline: String = ""
    var icon_engine: String = ""
    var sim_number: String = ""
    var vin: String = ""
    var device_model: String = ""
    var plate_number: String = ""
    var registration_number: String = ""
    var object_owner: String = ""
    var additional_notes: String = ""
}
