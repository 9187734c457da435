package android.gpswox.com.gpswoxclientv3.models.edit_device

/**
 * A rotating icon of "device_icons_grouped" has the same fields as a plain Icon.
 */
typealias Rotating = Icon
