/*
 * Builds the Google Maps info window for a marker by checking the type of its tag. An `Event` gets
 * a bold name and a description built by `NotificationHelper`. A `Device` or any other tag shows
 * the marker's title in the basic layout, and a `GeofenceWithText` gets null. Both callbacks
 * return the same view, and Maps asks for `getInfoWindow` first, falling back to `getInfoContents`
 * when that returns null, then to its default window when both return null.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.geofences.GeofenceWithText
import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import android.gpswox.com.gpswoxclientv3.utils.custom_props.bold
import android.gpswox.com.gpswoxclientv3.utils.custom_props.spannable
import android.gpswox.com.gpswoxclientv3.utils.helpers.NotificationHelper
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class MapInfoViewAdapter(val context: Context?): GoogleMap.InfoWindowAdapter {
    override fun getInfoContents(marker: Marker?): View? {
        return getCorrectView(marker)
    }

    override fun getInfoWindow(marker: Marker?): View? {
        return getCorrectView(marker)
    }

    private fun getCorrectView(marker: Marker?): View? {
        // This layout is inflated on every call but is returned only when the marker is null.
        val defaultView = View.inflate(context, R.layout.marker_info_basic, null)
        marker?.let {
            return createInfoView(marker)
        }
        return defaultView
    }

    private fun createInfoView(marker: Marker): View? {
        when(marker.tag){
            is Event -> {
                val layout = View.inflate(context, R.layout.marker_info_notification, null)
                // Cast again because `marker.tag` is a property, which Kotlin cannot smart-cast
                // here.
                val markerEvent = marker.tag as Event
                val title = spannable {
                    // `toString()` turns a null name into the text "null" instead of failing.
                    bold(markerEvent.name.toString())
                }
                val description = NotificationHelper.getNotificationDescription(context, markerEvent)

                layout.findViewById<TextView>(R.id.tvNotificationName).text = title
                layout.findViewById<TextView>(R.id.tvNotificationDescription).text = description

                return layout
            }
            is Device -> {
                val layout = View.inflate(context, R.layout.marker_info_basic, null)
                layout.findViewById<TextView>(R.id.tvMarkerBasicTitle).text = marker.title
                return layout
            }
            is GeofenceWithText -> {
                // Returning null from both callbacks leaves the window to Maps' default.
                return null
            }
            else -> {
                // Any other tag, including none, gets the same title-only layout as a device.
                val layout = View.inflate(context, R.layout.marker_info_basic, null)
                layout.findViewById<TextView>(R.id.tvMarkerBasicTitle).text = marker.title
                return layout
            }
        }
    }
}
