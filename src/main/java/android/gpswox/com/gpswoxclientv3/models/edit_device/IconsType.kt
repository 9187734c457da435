/*
 * Holds the arrow, icon and rotating strings from the icons_type JSON section.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * Absent keys stay empty strings.
 */
data class IconsType(
    @SerializedName("arrow")
    val arrow: String = "",
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("rotating")
    val rotating: String = ""
)
