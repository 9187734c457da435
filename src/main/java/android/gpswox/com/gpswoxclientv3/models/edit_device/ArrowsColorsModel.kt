package android.gpswox.com.gpswoxclientv3.models.edit_device

/**
 * The arrow icon and its colour per device state (lower-case colour names of DeviceIconColors).
 * Travels as Gson JSON between the add/edit form and the icon chooser; icon_id 0 is the arrow.
 */
class ArrowsColorsModel {
    /**
     * 0 selects the arrow, so a new model already describes the arrow icon.
     */
    var icon_id: Int = 0
    var icon_moving: String = "green"
    var icon_stopped: String = "yellow"
    var icon_offline: String = "red"
    var icon_engine: String = "blue"
}
