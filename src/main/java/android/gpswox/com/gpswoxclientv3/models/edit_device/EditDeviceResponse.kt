/*
 * Models the edit-device payload Gson fills from JSON, nesting icon colour, grouped icon and
 * icons-type objects beside lists of fuel measurements, groups and timezones.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep those defaults; id has no
 * SerializedName and matches the JSON key by its property name.
 */
data class EditDeviceResponse(
   val id: Int=1,
    @SerializedName("device_fuel_measurements")
    val deviceFuelMeasurements: List<DeviceFuelMeasurement> =listOf(),
    @SerializedName("device_groups")
    val deviceGroups: List<DeviceGroup>? = listOf(),
    @SerializedName("device_icon_colors")
    val deviceIconColors: DeviceIconColors = DeviceIconColors(),
    @SerializedName("device_icons_grouped")
    val deviceIconsGrouped: DeviceIconsGrouped = DeviceIconsGrouped(),
    @SerializedName("icons_type")
    val iconsType: IconsType = IconsType(),
    @SerializedName("status")
    val status: Int=0,
    @SerializedName("timezone_id")
    val timezoneId: Any = Any(),
    @SerializedName("timezones")
    val timezones: List<Timezone> = listOf()
)
