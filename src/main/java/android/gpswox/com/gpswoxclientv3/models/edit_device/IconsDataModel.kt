/*
 * Groups the icon id with the icon colour, grouped-icon and icon-type sections that Gson reads
 * from one JSON object.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * icon_id is matched by its own field name. Each nested section defaults to a new instance, so an
 * absent key leaves it non-null.
 */
data class IconsDataModel(
    val icon_id: Int = 0,
    @SerializedName("device_icon_colors")
    var deviceIconColors: DeviceIconColors = DeviceIconColors(),
    @SerializedName("device_icons_grouped")
    var deviceIconsGrouped: DeviceIconsGrouped = DeviceIconsGrouped(),
    @SerializedName("icons_type")
    var iconsType: IconsType = IconsType()
)
