/*
 * Shows the device currently selected in the activity-scoped shared view model: status color,
 * name, address, stop duration, time, sensors, services and, when a stored checklist setting
 * allows it, a QR image. onCreateView inflates the layout and attaches the two list adapters.
 * onActivityCreated subscribes to the selected device and to its updates, and each emission runs
 * setMainData before setListeners. That order matters because setMainData writes deviceAddress,
 * which the address click listener reads to choose between a text search and raw coordinates. The
 * buttons launch Google Maps, Street View, the Play Store page, the services screen or the "more"
 * dialog.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.DeviceServicesActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.views.DeviceMoreFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.Sensor
import android.gpswox.com.gpswoxclientv3.models.devices.Service
import android.gpswox.com.gpswoxclientv3.models.login.ChecklistQrCode
import android.gpswox.com.gpswoxclientv3.utils.adapters.SensorsAdapter
import android.gpswox.com.gpswoxclientv3.utils.adapters.ServicesAdapter
import android.gpswox.com.gpswoxclientv3.utils.helpers.IntentHelper
import android.gpswox.com.gpswoxclientv3.utils.helpers.LocationHelper
import android.gpswox.com.gpswoxclientv3.utils.helpers.OthersHelpers
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import kotlinx.android.synthetic.main.device_info_fragment.view.*
import net.alexandroid.shpref.ShPref
import org.jetbrains.anko.startActivity

class DeviceInfoFragment : Fragment() {

    private lateinit var rootView: View
    /**
     * Holds the last address written by setDeviceAddress and is read only by the address click
     * listener. It stays empty until the first device arrives, and an empty value falls into the
     * coordinate branch.
     */
    private var deviceAddress: String = ""
    /**
     * Both adapters are fields, so they live as long as the fragment instance and are reattached
     * by setupRecyclerView whenever the view is inflated again.
     */
    private var sensorsAdapter = SensorsAdapter()
    private var serviceAdapter = ServicesAdapter()

    /**
     * Scoped to the host activity, so other fragments share the same instance. activity!! throws
     * if it is first read while detached; the first read is in setObservers, after
     * onActivityCreated.
     */
    private val sharedViewModel: MainFragmentsSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainFragmentsSharedViewModel::class.java)
    }

    companion object {
        fun newInstance(): DeviceInfoFragment {
            return DeviceInfoFragment()
        }

        //extra key for the device id passed to DeviceServicesActivity
        const val DEVICE_ID_SERVICE = "device_id_"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.device_info_fragment, container, false)

        // Must run after rootView is assigned, since every view lookup goes through rootView.
        setupRecyclerView()

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observers bind to viewLifecycleOwner, which exists only after onCreateView. They are
        // dropped with the view, so a re-created view gets exactly one fresh pair.
        setObservers()
    }

    private fun setupRecyclerView() {
        rootView.rvSensors.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rootView.rvServices.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rootView.rvSensors.adapter = sensorsAdapter
        rootView.rvServices.adapter = serviceAdapter
    }

    private fun setObservers() {
        sharedViewModel.observeSelectedDevice().observe(viewLifecycleOwner, Observer { device ->
            Log.e("observerDevSel", "selectedDevice")
            // A null selection only hides the bottom navigation and leaves the previously shown
            // data in place.
            if (device != null) {
                Log.e("observerDevSel", "not null")
                setMainData(device)
                setListeners(device)
                setupQrIfNeeded(device)
            } else {
                sharedViewModel.showBottomNavigation(false)
            }
        })

        // Updates of the selected device refresh the texts and rebind every listener so the click
        // handlers capture the newest Device and its coordinates; the QR code is only set up when
        // the selection itself changes. The last update kept for an earlier selection is passed over.
        sharedViewModel.observeSelectedDeviceNewInfo().observe(viewLifecycleOwner, Observer { deviceWithNewInfo ->
            if (deviceWithNewInfo.id != sharedViewModel.observeSelectedDevice().value?.id) return@Observer
            setMainData(deviceWithNewInfo)
            setListeners(deviceWithNewInfo)
        })
    }

    private fun setupQrIfNeeded(dev: Device) {
        // The stored checklist setting is parsed again on every new selection. A null result or a
        // false view flag skips the whole QR block.
        val qrCodeObj = Gson().fromJson(ShPref.getString("key_checklist_qr_code"), ChecklistQrCode::class.java)
        if (qrCodeObj != null && qrCodeObj.view) {
            val baseUrl = ShPref.getString("base_app_url")
            val userApiHash = ShPref.getString("user_hash_key_api")

            val lang = "en" //todo get lang

            // The base URL is concatenated directly, so it must end with a slash. For example,
            // device id 42 gives base +
            // "checklists/qr_code/image/42?user_api_hash=<hash>&lang=en".
            val photoUrl = baseUrl + "checklists/qr_code/image/" + dev.id +"?user_api_hash=" + userApiHash + "&lang=" + lang

            Log.e("photoUrl", photoUrl)

            // context!! throws if the fragment is detached. Glide loads the image asynchronously
            // into ivQrCode.
            Glide.with(context!!).load(photoUrl).into(rootView.ivQrCode)

            rootView.cvDeviceQrCodeContainer.setVisible()

            // A long press hands the same image URL to whatever app handles ACTION_VIEW. Returning
            // true consumes the long click.
            rootView.ivQrCode.setOnLongClickListener {
                val openImageIntent = Intent(Intent.ACTION_VIEW)
                openImageIntent.data = Uri.parse(photoUrl)
                startActivity(openImageIntent)

                true
            }
        }
    }

    /**
     * Each setOnClickListener replaces the previous handler, so after every call the lambdas
     * capture only the newest dev.
     */
    private fun setListeners(dev: Device) {
        rootView.fabMore.setOnClickListener {
            onDeviceMoreClick(dev)
        }

        rootView.llDeviceAddressContainer.setOnClickListener {
            // An empty, "-" or fallback address means no readable address was resolved, so the map
            // is opened at the raw coordinates instead of by a text search.
            if(deviceAddress == "" || deviceAddress == "-" || deviceAddress == "No address available") {
                openAddressByLatLng(dev)
            } else {
                openAddressOnMaps(deviceAddress)
            }
        }

        rootView.btnNewService.setOnClickListener {
            openServices(dev.id)
        }

        rootView.btnStreetView.setOnClickListener {
            // The package is checked first because the map intents are pinned with setPackage, and
            // startActivity throws ActivityNotFoundException when no installed app matches.
            if (IntentHelper().isPackageInstalled("com.google.android.apps.maps", context!!.packageManager)) {
                openStreetView(dev)
            } else {
                openGoogleMapsPlayStoreLink()
            }
        }

        rootView.btnGoogleMaps.setOnClickListener {
            if (IntentHelper().isPackageInstalled("com.google.android.apps.maps", context!!.packageManager)) {
                openMaps(dev)
            } else {
                openGoogleMapsPlayStoreLink()
            }
        }
    }

    private fun openMaps(dev: Device) {
        // For lat 54.6 and lng 25.3 this builds "geo:54.6,25.3?q=54.6,25.3"; the q part drops a
        // pin at the point.
        val gmmIntentUri = Uri.parse("geo:${dev.lat},${dev.lng}?q=${dev.lat},${dev.lng}")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    private fun openServices(deviceId: Int) {
        // Anko builds the intent and stores deviceId as an Int extra under DEVICE_ID_SERVICE.
        requireActivity().startActivity<DeviceServicesActivity>(DEVICE_ID_SERVICE to deviceId)
    }

    private fun openStreetView(dev: Device) {
        // cbll takes "lat,lng" and opens the Street View panorama nearest to that point.
        val gmmIntentUri = Uri.parse("google.streetview:cbll=${dev.lat},${dev.lng}")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    private fun openGoogleMapsPlayStoreLink() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")
        startActivity(intent)
    }

    private fun setMainData(dev: Device) {
        // Nullable fields fall back to the name string resource, "0s" and the noData resource.
        // Sensors and services are passed as they are.
        setStatusColor(OthersHelpers.getDeviceStatusColor(context!!, dev))
        setDeviceName(dev.name ?: getString(R.string.name))
        setDeviceAddress(dev)
        setDeviceStopDuration(dev.stop_duration ?: "0s")
        setDeviceTime(dev.time ?: getString(R.string.noData))
        setDeviceSensors(dev.sensors)
        setDeviceServices(dev.services)
    }

    private fun setDeviceServices(services: ArrayList<Service>) {
        // The list is always submitted, so a device without services clears the previous
        // device's rows; the placeholder shows when it is empty.
        rootView.tvNoServicessData.visibility = if (services.size > 0) View.GONE else View.VISIBLE
        serviceAdapter.submitList(services)
    }

    private fun setDeviceSensors(sensors: ArrayList<Sensor>) {
        // Same rule as for services: always submitted, placeholder only for an empty list.
        rootView.tvNoSensorsData.visibility = if (sensors.size > 0) View.GONE else View.VISIBLE
        sensorsAdapter.submitList(sensors)
    }

    private fun setStatusColor(color: Int) {
        rootView.llDeviceStatusContainer.setBackgroundColor(color)
    }

    private fun setDeviceTime(time: String) {
        rootView.tvDeviceTime.text = time
    }

    private fun setDeviceStopDuration(stopDuration: String) {
        rootView.tvDeviceStopDuration.text = stopDuration
    }

    private fun setDeviceAddress(device: Device) {
        // The address is resolved synchronously inside the observer callback and kept in
        // deviceAddress for the click listener.
        deviceAddress = LocationHelper.getAddress(context, LocationHelper.getLatLngObject(device))
        rootView.tvDeviceAddress.text = deviceAddress
    }

    private fun setDeviceName(name: String) {
        rootView.tvDeviceNameInfo.text = name
        // The name is shown in two separate views, so both are written.
        rootView.tvDeviceNameInInfo.text = name
    }

    private fun onDeviceMoreClick(deviceMore: Device) {
        Log.e("DevicesInfoFragment", "onDeviceCheckboxClick " + deviceMore.name)
        // The device is serialized to JSON because DeviceMoreFragment.newInstance takes a string.
        val deviceObjJson = Gson().toJson(deviceMore)
        val fragment = DeviceMoreFragment.newInstance(deviceObjJson)
        // fragmentManager is null when the fragment is detached, and the click then does nothing.
        if (fragmentManager != null) {
            fragment.show(fragmentManager!!, "test")
        }
    }

    private fun openAddressByLatLng(dev: Device) {
        // Same point as openMaps, plus z=8 to set the initial zoom level.
        val gmmIntentUri = Uri.parse("geo:${dev.lat},${dev.lng}?q=${dev.lat},${dev.lng}&z=8")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

    private fun openAddressOnMaps(addr: String) {
        // "geo:0,0?q=" asks Maps to search the text instead of centering on a point. Uri.encode
        // escapes spaces and commas, so "A B, C" becomes "A%20B%2C%20C".
        val gmmIntentUri: Uri = Uri.parse("geo:0,0?q=" + Uri.encode(addr))
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        startActivity(mapIntent)
    }

}
