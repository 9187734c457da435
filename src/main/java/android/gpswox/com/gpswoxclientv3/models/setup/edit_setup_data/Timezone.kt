package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

/**
 * One entry of the server's timezones select list (id, value, title); id is what timezone_id
 * stores. The device edit screens read the same list, so both use one class.
 */
typealias Timezone = android.gpswox.com.gpswoxclientv3.models.edit_device.Timezone
