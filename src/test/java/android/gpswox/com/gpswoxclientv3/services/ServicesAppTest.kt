package android.gpswox.com.gpswoxclientv3.services

import android.app.AlertDialog
import android.app.Dialog
import android.gpswox.com.gpswoxclientv3.AppTest
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.SplashActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.DeviceInfoFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.DeviceServicesActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServiceAddEditActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The services screens as the program reaches them: the device-info sheet of a device, its services, a service's form. */
abstract class ServicesAppTest : AppTest() {

    /** A stored object of the server (read under the server's lock). */
    fun <T> stored(read: (JsonObject) -> T): T = synchronized(server) { read(server.data()) }

    /**
     * Only the services of that device, taken from one snapshot read under the server's lock.
     */
    fun services(deviceId: Int) = stored { data -> data.getAsJsonArray("device_services").map { it.asJsonObject }.filter { it["device_id"].asInt == deviceId } }

    lateinit var screen: MainMapActivity

    /**
     * Looked up on each use, and scoped to the current screen, so it follows a reassigned screen.
     */
    val shared: MainFragmentsSharedViewModel get() = ViewModelProviders.of(screen).get(MainFragmentsSharedViewModel::class.java)

    @After
    fun stopUpdater() {
        // The devices updater keeps posting after a test. Tests that never opened the sheet have
        // no screen to reach it through.
        if (::screen.isInitialized) shared.cancelDevicesUpdater()
    }

    /** Signed in, the app started; the car tapped on the map and the info item of the bottom navigation tapped. */
    fun openSheet(): DeviceInfoFragment {
        signIn()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        screen = follow(MainMapActivity::class.java)
        val map = screen.findViewById<MapView>(R.id.mapView).getMapForTest()
        // Zooming to 12 on this point puts the Car marker in view, and only visible markers count
        // below.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(54.69, 25.28), 12f))
        // Each poll lets 100 ms pass, so delayed marker and camera updates run.
        waitFor { later(100); map.markers.any { it.title == "Car" && it.isVisible } }
        map.performMarkerClick("Car")
        waitFor { later(100); screen.findViewById<View>(R.id.bottom_navigation).visibility == View.VISIBLE }
        screen.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.deviceInfoFragment
        // The fragment arrives through a transaction, so the container is polled until it holds
        // the sheet.
        waitFor { later(100); screen.supportFragmentManager.findFragmentById(R.id.flContainer) is DeviceInfoFragment }
        return screen.supportFragmentManager.findFragmentById(R.id.flContainer) as DeviceInfoFragment
    }

    /** Selects the device of the app's device list with that name, as a tap on its row does. */
    fun select(name: String): Device = shared.observeDevicesListForMarkers().value!!.first { it.name == name }.also {
        shared.setSelectedDevice(it)
        // Idling lets the observers of the selection redraw the sheet before the caller checks it.
        idle()
    }

    /** The services of device 1, from the sheet's button. */
    fun openServices(): DeviceServicesActivity {
        openSheet().requireView().findViewById<View>(R.id.btnNewService).performClick()
        // The list is returned only once it shows at least one service.
        return follow(DeviceServicesActivity::class.java).also { list -> waitFor { list.rv(R.id.rvServices).count() > 0 } }
    }

    /** The form of the named service (edit) or of a new one (name null), from the services list. */
    fun openForm(name: String? = null): ServiceAddEditActivity {
        val list = openServices()
        if (name == null) list.findViewById<View>(R.id.fabAdd).performClick()
        else list.rv(R.id.rvServices).row { it.findViewById<TextView>(R.id.tvServiceName).text == name }.findViewById<View>(R.id.fabEdit).performClick()
        // A filled odometer value marks the form as loaded, for new and edited services alike.
        return follow(ServiceAddEditActivity::class.java).also { waitFor { it.findViewById<TextView>(R.id.tvCurrentOdometerValue).text.isNotEmpty() } }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets time pass on the main looper (delayed posts run). */
    fun later(millis: Long = 1100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Picks item [index] of the selector that is open. */
    fun pick(index: Int) {
        // The selector must be the latest AlertDialog. Idling afterwards lets the pick reach the
        // screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(index)
        idle()
    }

    fun View.rv(id: Int): RecyclerView = findViewById(id)
    fun android.app.Activity.rv(id: Int): RecyclerView = findViewById(id)

    /**
     * Zero when no adapter is set yet.
     */
    fun RecyclerView.count() = adapter?.itemCount ?: 0

    /** The laid-out item view of the first row that matches. */
    fun RecyclerView.row(match: (View) -> Boolean = { true }): View {
        // Children exist only after a measure and layout pass. A 1080x4000 px box holds as many
        // rows as fit, and rows past it cannot be matched.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        // first() throws when no laid-out row matches.
        return (0 until childCount).map { getChildAt(it) }.first(match)
    }
}
