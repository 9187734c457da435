/*
 * Checks the device-info sheet of the map screen. It shows the selected device's name, status
 * colour, services and sensors, and follows a change of selection. It reopens on the current
 * selection, shows the QR code card, and hands address, street view and pin taps to the maps app.
 * Each test starts from openSheet, which taps the Car marker, and select changes the selection in
 * the shared view model that the sheet observes. OneAddressGeocoder replaces Geocoder lookups
 * through a Robolectric shadow, and its companion field is set by the test before the sheet looks
 * an address up.
 */
package android.gpswox.com.gpswoxclientv3.services

import android.content.Intent
import android.content.pm.PackageInfo
import android.gpswox.com.gpswoxclientv3.R
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.location.Geocoder
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

class DeviceInfoTest : ServicesAppTest() {

    @Test
    fun sheetShowsTheSelectedDeviceAndFollowsTheSelection() {
        val sheet = openSheet().requireView()
        val car = shared.observeSelectedDevice().value!!
        assertEquals("Car", sheet.findViewById<TextView>(R.id.tvDeviceNameInfo).text)
        // A green status background is expected for Car.
        assertEquals(ContextCompat.getColor(app, R.color.material_green500), (sheet.findViewById<View>(R.id.llDeviceStatusContainer).background as ColorDrawable).color)
        // Car has two seeded services, both listed on the sheet.
        assertEquals(2, sheet.rv(R.id.rvServices).count())
        assertEquals(car.sensors.size, sheet.rv(R.id.rvSensors).count())

        val truck = select("Truck")
        assertEquals("Truck", sheet.findViewById<TextView>(R.id.tvDeviceNameInfo).text)
        assertEquals(0, sheet.rv(R.id.rvServices).count())
        // Truck has no services, so the empty-state text replaces the list.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.tvNoServicessData).visibility)
        assertEquals(truck.sensors.size, sheet.rv(R.id.rvSensors).count())
    }

    @Test
    fun infoOpenedAgainShowsTheNewSelectionAfterTheOldOneMoved() {
        openSheet()
        // Each round lets 100 ms of looper time pass, until the detailed-info feed reports Car, so
        // the first selection has fully loaded before the sheet is left.
        waitFor(30) { later(100); shared.observeSelectedDeviceNewInfo().value?.name == "Car" }
        screen.onBackPressed()
        // The selection changes while the sheet is closed; reopening it through the bottom
        // navigation must show Truck and not the device it showed before.
        select("Truck")
        screen.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.deviceInfoFragment
        idle()
        val sheet = screen.supportFragmentManager.findFragmentById(R.id.flContainer)!!.requireView()
        assertEquals("Truck", sheet.findViewById<TextView>(R.id.tvDeviceNameInfo).text)
    }

    @Test
    fun qrCardShowsTheDeviceCodeAndLongPressOpensIt() {
        // The stored permission JSON with view set to true is what makes the QR card appear.
        ShPref.put("key_checklist_qr_code", """{"view":true,"edit":false,"remove":false}""")
        val sheet = openSheet().requireView()
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.cvDeviceQrCodeContainer).visibility)
        sheet.findViewById<View>(R.id.ivQrCode).performLongClick()
        // The long press starts an activity, and its data URL is read from the shadow application.
        val url = shadowOf(app).nextStartedActivity.data.toString()
        assertTrue(url, url.startsWith(server.url() + "api/checklists/qr_code/image/1?user_api_hash="))
        // The link is fetched from the server, so the test proves that it serves a PNG and not
        // just that it has the right form.
        val image = URL(url).openConnection() as HttpURLConnection
        assertEquals(200, image.responseCode)
        assertEquals("image/png", image.contentType)
    }

    /** A geocoder that knows one address (the app makes a new Geocoder for each look-up). */
    @Implements(Geocoder::class)
    class OneAddressGeocoder {
        /**
         * Static, so every Geocoder the app creates sees the same value; while it is null each
         * lookup returns an empty list.
         */
        companion object { var address: Address? = null }

        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(address)
    }

    @Test
    @Config(shadows = [OneAddressGeocoder::class])
    fun addressStreetViewAndPinOpenTheMapsApp() {
        OneAddressGeocoder.address = null
        // The maps package must be installed, because tap() checks that each started intent
        // targets it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.apps.maps" })
        val sheet = openSheet().requireView()
        val car = shared.observeSelectedDevice().value!!
        // Clicks a view and returns the intent it started, failing unless that intent is aimed at
        // the maps package.
        fun tap(id: Int): Intent {
            sheet.findViewById<View>(id).performClick()
            return shadowOf(app).nextStartedActivity.also { assertEquals("com.google.android.apps.maps", it.`package`) }
        }
        // With no address found, the address tap puts the coordinates both in the geo position and
        // in the query, and adds zoom 8.
        assertEquals("geo:${car.lat},${car.lng}?q=${car.lat},${car.lng}&z=8", tap(R.id.llDeviceAddressContainer).data.toString())
        assertEquals("google.streetview:cbll=${car.lat},${car.lng}", tap(R.id.btnStreetView).data.toString())
        // The pin button builds the same geo URI without the zoom.
        assertEquals("geo:${car.lat},${car.lng}?q=${car.lat},${car.lng}", tap(R.id.btnGoogleMaps).data.toString())

        OneAddressGeocoder.address = Address(Locale.getDefault()).apply {
            setAddressLine(0, "Main St 1"); locality = "Vilnius"; adminArea = "Vilnius"; countryName = "Lithuania"
        }
        // Selecting Car again makes the sheet look the address up once more, and this time it
        // finds the one address.
        select("Car")
        // Once an address is known, the position becomes 0,0 and the query joins address line,
        // locality, admin area and country with commas.
        assertEquals("0,0?q=Main St 1, Vilnius, Vilnius, Lithuania", tap(R.id.llDeviceAddressContainer).data.schemeSpecificPart)
    }
}
