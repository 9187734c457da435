/*
 * Turns geofence and device data into Google Maps objects. It parses coordinate strings into
 * LatLng points, computes a bounds center, and builds a tinted polygon plus a text-label marker
 * for a geofence. It also reverse-geocodes a point into an address line.
 * getPolygonTextMarkerOptions places its label at getLatLngCenterPoint of the points it receives.
 */
package android.gpswox.com.gpswoxclientv3.utils.helpers

import android.content.Context
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.location.Address
import android.location.Geocoder
import android.util.Log

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.maps.android.SphericalUtil

import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

object LocationHelper {

    /**
     * Asks Geocoder for at most one result and joins its first address line, locality, admin area
     * and country with commas, so a null field prints as "null". An exception, a null context or
     * no results leaves the fallback text.
     */
    fun getAddress(context: Context?, latLng: LatLng): String {
        var address = "No address available"
        if (context != null) {
            try {
                val geocoder = Geocoder(context, Locale.getDefault())

                val addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)

                if (addresses.isNotEmpty()) {
                    address = (addresses[0].getAddressLine(0) + ", "
                            + addresses[0].locality + ", "
                            + addresses[0].adminArea + ", "
                            + addresses[0].countryName)
                }
            } catch (e: Exception) {

            }

        }

        return address
    }

    /**
     * Expects a JSON array whose elements are read as strings, each holding "lat": and "lng":
     * numbers. An entry lacking one of them gets 0.0 for that coordinate, and malformed JSON
     * throws JSONException.
     */
    fun parseCoordinatesJson(coordinates: String): List<LatLng> {
        var entries: MutableList<String> = mutableListOf()
        var points: MutableList<LatLng> = mutableListOf()
        val coordinatesArray = JSONArray(coordinates)
        for (i in 0 until coordinatesArray.length()) {

            entries.add(coordinatesArray.getString(i))
        }
        for (coords: String in entries) {
            // The group captures an optionally signed decimal such as -12.5 or .5. The leading
            // part needs one character before "lat":, so a key at the very start of the entry does
            // not match.
            val latRegex = "(?:(?!\"lat\":).)\"lat\":([+-]?\\d*\\.?\\d+)"
            val lngRegex = "(?:(?!\"lng\":).)\"lng\":([+-]?\\d*\\.?\\d+)"

            val latPattern: Pattern = Pattern.compile(latRegex)
            val lngPattern: Pattern = Pattern.compile(lngRegex)

            var matcherLat: Matcher = latPattern.matcher(coords)
            var matcherLng: Matcher = lngPattern.matcher(coords)
            var latText: String = ""
            var lngText: String = ""

            var latitude: Double = 0.0
            var longitude: Double = 0.0


            // the last match in the entry wins
            while (matcherLat.find()) {
                latText = matcherLat.group(1)
                latitude = latText.toDouble()
            }
            while (matcherLng.find()) {
                lngText = matcherLng.group(1)
                longitude = lngText.toDouble()
            }

            points.add(LatLng(latitude, longitude))


        }

        return points
    }

    fun getLatLngCenterPoint(polygonPointsList: List<LatLng>): LatLng {
        var centerPoint: LatLng = LatLng(0.0, 0.0)
        // Fewer than three points give (0,0). Otherwise the result is the bounding-box center, not
        // the centroid, e.g. (0,0), (0,2), (2,0) give (1,1).
        if (polygonPointsList.size > 2) {
            val builder: LatLngBounds.Builder = LatLngBounds.Builder()
            for (i in polygonPointsList.indices) {
                builder.include(polygonPointsList.get(i))
            }
            val bounds: LatLngBounds = builder.build()

            centerPoint = bounds.center
        }


        return centerPoint
    }

    fun getPolygonTextMarkerOptions(geofence: Geofence, polygonPointsList: List<LatLng>): MarkerOptions {
        val name: String = geofence.name ?: ""
        val paint: Paint = Paint()

        paint.color = Color.WHITE
        paint.textAlign = Paint.Align.CENTER
        // computeArea returns square meters, so polygons over 10 km² get 36px text and smaller
        // ones 28px.
        if (SphericalUtil.computeArea(polygonPointsList) > 10000000) {

            paint.textSize = 36F
        } else
            paint.textSize = 28F

        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        val polyOverlaysBounds = Rect()

        paint.getTextBounds(name, 0, name.length, polyOverlaysBounds)


        // An empty name has zero-size text bounds, and a bitmap needs positive dimensions, so a
        // 1x1 bitmap is used instead.
        var bmpOverlays: Bitmap =
            if ((polyOverlaysBounds.width() == 0) || (polyOverlaysBounds.height() == 0)) Bitmap.createBitmap (
                1,
                1,
                Bitmap.Config.ARGB_8888
            ) else Bitmap.createBitmap (
                polyOverlaysBounds.width(),
                polyOverlaysBounds.height(),
                Bitmap.Config.ARGB_8888
            )

        val canvasOverlays: Canvas = Canvas(bmpOverlays)
        // Centers the text horizontally and puts the baseline bounds.bottom above the bitmap's
        // lower edge, so descenders stay inside.
        canvasOverlays.drawText(
            name,
            (canvasOverlays.width / 2).toFloat(),
            (canvasOverlays.height - polyOverlaysBounds.bottom).toFloat(),
            paint
        )

        return MarkerOptions()
            .position(
                getLatLngCenterPoint (
                    polygonPointsList
                )
            )
            .icon(BitmapDescriptorFactory.fromBitmap(bmpOverlays))
            .anchor(0.5f, 1f)

    }


    fun getPolygonOptions(geofence: Geofence, coordinatesList: List<LatLng>): PolygonOptions{
        val polygonOptions = PolygonOptions()
            .addAll(coordinatesList)
        var polygonColor: String? = geofence.polygonColor
        if (polygonColor == null || polygonColor == "") {
            polygonColor = "#629bf7"
        }

        // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on
        // anything else, including a stored color without the hash.
        polygonOptions.strokeColor(Color.parseColor(polygonColor))
        // Prefixing hex 59 (89 of 255, about 35% opacity) only yields a valid color for six-digit
        // values, e.g. #629bf7 becomes #59629bf7.
        var colorWithoutHash: String = polygonColor.substring(1)

        // fill uses the same color with an alpha prefix
        polygonOptions.fillColor(Color.parseColor("#59"+colorWithoutHash))

        return polygonOptions

    }

    fun getLatLngObject(device: Device): LatLng {

        var lat: Double
        var lng: Double
        lat = device.lat.toDouble()
        lng = device.lng.toDouble()
        return LatLng(lat, lng)

    }

    /**
     * Bounds are inclusive, so ±90 and ±180 pass; each rejection is logged with the axis name as
     * the tag.
     */
    fun isLatLngValid(lat: Double, lng: Double): Boolean {
        if (lat < -90 || lat > 90) {
            Log.e("lat", " lat not valid: " + lat)
            return false
        } else if (lng < -180 || lng > 180) {
            Log.e("lng", " lng not valid: " + lng)
            return false
        }
        return true
    }

    fun getLatLngFromCoordinates(coordinates: String): LatLng? {

        if (coordinates.contains("{")) {

            var json = JSONObject(coordinates)


            var latLocal = (json.getString("lat")).toDouble()

            var lngLocal = (json.getString("lng")).toDouble()

            return LatLng(latLocal, lngLocal)
        }

        return null

    }

}
