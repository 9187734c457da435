/*
 * Hosts the screens for adding or editing a device under a bottom navigation bar, and they share
 * one activity-scoped view model. If the launching intent carries a device as JSON, that device is
 * loaded into the view model for editing; otherwise a new device is being added. The save button
 * stays hidden until the view model reports it should show, and pressing it updates or creates
 * depending on the stored device id. A true call status closes the activity, and error messages
 * appear as toasts.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.setupWithNavController
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_add_edit_object.*
import org.jetbrains.anko.doAsync

class AddEditObjectActivity : BaseActivity() {


    /**
     * Lazy because the nav host view only exists after setContentView, and it is first read in
     * initNavigation.
     */
    private val navController: NavController by lazy {
        Navigation.findNavController(
            this,
            R.id.mainNavigationFragmentHost
        )
    }
    /**
     * Bound to this activity, so fragments requesting it with this activity as owner see the same
     * device data.
     */
    private val sharedViewModel: AddEditSharedViewModel by lazy {
        ViewModelProviders.of(this).get(AddEditSharedViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_object)
        // Hidden at start; only the save-button status observer can show it.
        fabSaveDevice.hide()
        // Runs before navigation and observers are set up, so the first screen shows the editing
        // device.
        checkIfNeedEdit()
        initNavigation()
        setObservers()
        setListeners()
    }

    private fun setListeners() {
        fabSaveDevice.setOnClickListener {
            val deviceInfo = sharedViewModel.getDeviceInfo()
            val deviceId = sharedViewModel.getDeviceId()
            // A nonzero id means an existing device, e.g. id 42 calls updateDevice(42, info); id 0
            // creates a new device.
            if (deviceId != 0) {
                sharedViewModel.updateDevice(deviceId, deviceInfo)
            } else {
                sharedViewModel.createDevice(deviceInfo)
            }
        }
    }

    private fun setObservers() {
        sharedViewModel.observeSaveButtonStatus().observe(this, Observer {
            if (it) {
                fabSaveDevice.show()
            } else {
                fabSaveDevice.hide()
            }
        })

        sharedViewModel.observeCallStatus().observe(this, Observer {
            // False values are ignored, so the activity only closes on a true status.
            if (it) finish()
        })

        sharedViewModel.observeErrorMessage().observe(this, Observer {
            // Null is skipped, an empty string falls back to the generic something_wrong text, and
            // any other text is shown as given.
            if (it != null) {
                if (it != "") {
                    Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show()
                }

            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only forwards to the superclass; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initNavigation() {
        bottomNavigation.setupWithNavController(navController)
        // Leaves without saving whatever was entered.
        fabExit.setOnClickListener { finish() }
    }

    private fun checkIfNeedEdit() {
        // A missing extra, or an empty string, leaves the view model untouched, so the screen
        // stays in create mode.
        if (intent.extras != null) {
            val stringExtra = intent.getStringExtra("edit_device_extra")
            if (stringExtra != null) {
                if (stringExtra != "") {
                    val editableDevice = Gson().fromJson<Device>(stringExtra, Device::class.java)
                    // The null check also covers Gson returning null for JSON that holds null.
                    if (editableDevice != null) sharedViewModel.setEditingDevice(editableDevice)
                }
            }

        }
    }


}
