/*
 * Turns notification events into map-marker images and one-line styled descriptions.
 * getNotificationDescription picks a sentence pattern from the event's type string and colours the
 * device name with the primary colour, or cyan when there is no Context. For location-based types
 * it also adds an address from LocationHelper. getRightDrawable maps the same type strings to an
 * icon resource, and getNotificationBitmapDescriptor scales a drawable into a marker descriptor.
 * The object holds no state, so its methods can be called in any order.
 */
package android.gpswox.com.gpswoxclientv3.utils.helpers

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import android.gpswox.com.gpswoxclientv3.utils.custom_props.plus
import android.gpswox.com.gpswoxclientv3.utils.custom_props.spannable
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng

object NotificationHelper {

    /**
     * Scales the drawable to a fixed 150 by 150 pixel bitmap, whatever its own size, without
     * filtering. The resource must be a bitmap drawable for the cast to succeed.
     */
    fun getNotificationBitmapDescriptor(context: Context?, @DrawableRes markerIconId: Int) : BitmapDescriptor{
        val drawable = context?.let { ContextCompat.getDrawable(it, markerIconId) } as BitmapDrawable
        val smallMarker = Bitmap.createScaledBitmap(drawable.bitmap, 150, 150, false)
        return BitmapDescriptorFactory.fromBitmap(smallMarker)
    }

    /**
     * Draws a vector icon over a fixed background drawable into a new ARGB bitmap that has the
     * background's intrinsic size. The background is drawn first so the icon sits on top. Because
     * the icon keeps its intrinsic size but is shifted, any part of it past the background's edges
     * is cut off.
     */
    private fun bitmapDescriptorFromVector(context: Context, @DrawableRes vectorDrawableResourceId: Int): BitmapDescriptor {
        val background = ContextCompat.getDrawable(context, R.drawable.ic_close_black)!!
        background.setBounds(0, 0, background.intrinsicWidth, background.intrinsicHeight)
        val vectorDrawable = ContextCompat.getDrawable(context, vectorDrawableResourceId)!!
        // Offset the icon inside the background
        vectorDrawable.setBounds(40, 20, vectorDrawable.intrinsicWidth + 40, vectorDrawable.intrinsicHeight + 20)
        val bitmap = Bitmap.createBitmap(background.intrinsicWidth, background.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        background.draw(canvas)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * With a known type, returns the device name, " had an ", the message and " event". Stop, zone
     * and expiry events add an address, and overspeed adds the speed. Types not listed in the when
     * get the bare sentence. With no type, it returns the message and the address joined by two
     * spaces.
     */
    fun getNotificationDescription(context: Context?, eventSelf: Event): CharSequence {
        eventSelf.type?.let { eventType ->
            val deviceNamePart = eventSelf.device_name
            val eventDescriptionPart = eventSelf.message
            val rightColor = getRightColor(context)
            val stringName = spannable {
                SpannableString(deviceNamePart.orEmpty()).apply {
                    // Only the device name is coloured, and the span covers its whole length.
                    setSpan(ForegroundColorSpan(rightColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            val event = spannable { SpannableString(eventDescriptionPart.orEmpty()) }
            when (eventType) {
                "stop_duration" -> {
                    // The placeholder remains only when either coordinate is missing. Otherwise it
                    // is replaced by whatever LocationHelper.getAddress returns, and a null result
                    // becomes empty text through orEmpty.
                    var address: String? = "No address available"
                    val latitude = eventSelf.latitude
                    val longitude = eventSelf.longitude
                    if (latitude != null && longitude != null) {
                        val latLng = LatLng(
                            latitude.toDouble(),
                            longitude.toDouble()
                        )
                        address = LocationHelper.getAddress(context, latLng)
                    }
                    val foundAddress = address
                    val eventSpannable = spannable { SpannableString(foundAddress.orEmpty()) }
                    return stringName + " " + "had an" + " " + event + " " + "event" + " " + eventSpannable
                }
                "zone_in" -> {
                    // Uses the same lookup and sentence as stop_duration. For example, device
                    // "Truck" with message "Zone in" gives "Truck had an Zone in event " followed
                    // by the address.
                    var address: String? = "No address available"
                    val latitude = eventSelf.latitude
                    val longitude = eventSelf.longitude
                    if (latitude != null && longitude != null) {
                        val latLng = LatLng(
                            latitude.toDouble(),
                            longitude.toDouble()
                        )
                        address = LocationHelper.getAddress(context, latLng)
                    }
                    val foundAddress = address
                    val eventSpannable = spannable { SpannableString(foundAddress.orEmpty()) }
                    return stringName + " " + "had an" + " " + event + " " + "event" + " " + eventSpannable
                }
                "zone_out" -> {
                    // This branch is identical to zone_in; only the matched type differs.
                    var address: String? = "No address available"
                    val latitude = eventSelf.latitude
                    val longitude = eventSelf.longitude
                    if (latitude != null && longitude != null) {
                        val latLng = LatLng(
                            latitude.toDouble(),
                            longitude.toDouble()
                        )
                        address = LocationHelper.getAddress(context, latLng)
                    }
                    val foundAddress = address
                    val eventSpannable = spannable { SpannableString(foundAddress.orEmpty()) }
                    return stringName + " " + "had an" + " " + event + " " + "event" + " " + eventSpannable
                }
                "expired_device" -> {
                    // Expired devices also get the address sentence, using the same coordinate
                    // check as the branches above.
                    var address: String? = "No address available"
                    val latitude = eventSelf.latitude
                    val longitude = eventSelf.longitude
                    if (latitude != null && longitude != null) {
                        val latLng = LatLng(
                            latitude.toDouble(),
                            longitude.toDouble()
                        )
                        address = LocationHelper.getAddress(context, latLng)
                    }
                    val foundAddress = address
                    val eventSpannable = spannable { SpannableString(foundAddress.orEmpty()) }
                    return stringName + " " + "had an" + " " + event + " " + "event" + " " + eventSpannable
                }
                "overspeed" -> {
                    // For speed 80 the tail reads "event  with 80 speed", with two spaces because
                    // " " comes before " with ". For a null speed it reads "event  speed".
                    val speed = eventSelf.speed?.toInt()
                    val speedSpannable = spannable { SpannableString(speed?.toString().orEmpty()) }
                    return stringName + " " + "had an" + " " + event + " " + "event" + " " +
                            (if (speed != null) " with " else "") + speedSpannable + " speed"
                }
            }
            // Reached by any other type string, which gets the sentence without an address or a
            // speed.
            return stringName + " " + "had an" + " " + event + " " + "event"
        }
        return eventSelf.message + "  " + eventSelf.address
    }

    /**
     * A null Context falls back to Color.CYAN instead of resolving the resource.
     */
    private fun getRightColor (context: Context?) = context?.let { ContextCompat.getColor(it, R.color.primary) } ?: Color.CYAN

    /**
     * Uses the same type strings as getNotificationDescription. stop_duration, expired_device,
     * unknown and null types all get the bell icon.
     */
    fun getRightDrawable(event: Event): Int {
        return when(event.type){
            "overspeed" ->  R.drawable.ic_overspeed
            "zone_in" -> R.drawable.ic_arrow_up
            "zone_out" -> R.drawable.ic_arrow_down
            else -> R.drawable.ic_bell
        }
    }
}
