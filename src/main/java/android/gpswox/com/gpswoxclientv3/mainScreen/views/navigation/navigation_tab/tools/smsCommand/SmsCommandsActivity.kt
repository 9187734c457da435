/*
 * Lets the user choose an SMS template and a set of devices, then sends the edited message text
 * through SmsCommandsViewModel. onCreate asks the view model to load its data, wires the back and
 * send buttons, and observes its LiveData. A template list prefills the title and message and
 * feeds a picker. A device list builds a multi-choice dialog whose OK button stores the chosen
 * devices in the view model. A true success status closes the screen, while a false one posts a
 * generic error that is shown as a toast by the error observer.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.commands.smsCommands.Data
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.activity_sms_commands.*
import org.jetbrains.anko.selector

class SmsCommandsActivity : AppCompatActivity() {

    /**
     * ViewModelProviders keeps this instance across configuration changes of the activity.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(SmsCommandsViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_commands)

        // Asking for data before the observers are attached loses nothing, since LiveData hands
        // its latest value to an observer when it starts observing.
        getData()

        setNavigation()

        setObservers()
    }

    private fun setObservers() {
        viewModel.observeErrorMessage().observe(this, Observer { errorMessage ->
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
        })

        viewModel.observeSuccessStatus().observe(this, Observer {
            // A false status leaves the screen open so the user can retry.
            if (it) {
                finish()
            } else {
                viewModel.setGlobalError(getString(R.string.something_wrong))
            }
        })

        viewModel.observeDevicesList().observe(this, Observer { devices ->
            devices?.let {
                setDeviceSelector(devices)
            }
        })

        viewModel.observeAllTemplates().observe(this, Observer { allTemplates ->
            allTemplates?.let {
                // The first template is prefilled, so the user can send without opening the
                // picker.
                allTemplates.first().let {
                    tvButtonTemplate.text = it.title
                    etSmsMessage.setText(it.message)
                }

                setTemplatesSelector(allTemplates)
            }
        })
    }

    private fun setTemplatesSelector(templates: List<Data>) {
        val titleList = templates.map { it.title }
        cvButtonSelectTemplate.setOnClickListener {
            // The index i matches templates because titleList was mapped from that list in the
            // same order.
            selector("Templates", titleList) { _, i ->
                templates[i].let {
                    tvButtonTemplate.text = it.title
                    etSmsMessage.setText(it.message)
                }
            }
        }
    }

    private fun setDeviceSelector(devices: List<Device>) {
        val deviceNames: List<String> = devices.map { it.name!! }
        val items: MutableList<String> = mutableListOf()
        items.addAll(deviceNames)

        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setTitle(getString(R.string.selectDevices))

        // The dialog writes each check into this array and OK reads it. Because the dialog is
        // created once and shown again on each click, checks stay set between openings.
        val checkedItems: BooleanArray = BooleanArray(deviceNames.size)

        for (i in checkedItems.indices) {
            checkedItems[i] = false
        }
        mBuilder.setMultiChoiceItems(deviceNames.toTypedArray(), checkedItems) { _, which, isChecked ->
            checkedItems[which] = isChecked
        }

        // If the user checks items 0 and 2 of three devices, two ids are collected, two devices
        // are passed to the view model, and the counter shows "2".
        mBuilder.setPositiveButton("OK") { _, _ ->
            val selectedDevicesId: MutableList<String> = mutableListOf()
            for (i in checkedItems.indices) {
                if (checkedItems[i]) {
                    // Devices are matched back by id, so two devices with the same name stay apart.
                    selectedDevicesId.add(devices[i].id.toString())
                }
            }

            val selectedDevicesObjects = mutableListOf<Device>()
            selectedDevicesId.forEach { objectId ->
                devices.firstOrNull { it.id.toString() == objectId }?.let { selectedDevicesObjects.add(it) }
            }

            viewModel.setSelectedDevices(selectedDevicesObjects)

            tvSelectedDevicesNumber.text = selectedDevicesObjects.size.toString()
        }
        mBuilder.setNegativeButton(getString(R.string.cancel), null)

        // A new device list emission builds a new dialog and replaces the click listener, which
        // clears the earlier checks.
        val checkboxDialog: AlertDialog = mBuilder.create()

        cvButtonSelectDevices.setOnClickListener {
            checkboxDialog.show()

        }

    }

    private fun getData() {
        viewModel.getData()
    }

    private fun setNavigation() {
        fabBack.setOnClickListener { finish() }

        fabSend.setOnClickListener {
            // Sends whatever text is in the message field, which may differ from the chosen
            // template if the user edited it.
            viewModel.sendSmsCommand(etSmsMessage.text.toString())
        }
    }
}
