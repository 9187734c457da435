/*
 * Holds the icon lists Gson reads from the "icon" and "rotating" JSON arrays, which stay empty
 * when absent.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

data class DeviceIconsGrouped(
    @SerializedName("icon")
    val icon: List<Icon> = listOf(),
        @SerializedName("rotating")
    val rotating: List<Rotating> = listOf()
)
