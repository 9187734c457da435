/*
 * Lets the user choose a device (unless one comes in the intent), then a GPRS command for it. It
 * builds input views for that command's attributes and hands the entered values to
 * GprsCommandsViewModel for sending. onCreate either requests commands for the given device or
 * loads the device list. LiveData observers then fill the device and command selectors and show
 * toasts for errors and success. Each dynamic input stores its current value as a ParameterToSend
 * tag on its root view, and sendCommand collects those tags from the container.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.DevicesGpr
import android.gpswox.com.gpswoxclientv3.models.commands.gprsCommands.deviceCommands.DeviceCommandsResponse
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.forEach
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import kotlinx.android.synthetic.main.activity_gprs_commands.*
import kotlinx.android.synthetic.main.dynamic_input_single_line.view.*
import kotlinx.android.synthetic.main.dynamic_selector.view.*
import kotlinx.android.synthetic.main.dynamic_text.view.*
import org.jetbrains.anko.selector

class GprsCommandsActivity : AppCompatActivity() {

    private val viewModel: GprsCommandsViewModel by lazy { ViewModelProviders.of(this).get(GprsCommandsViewModel::class.java) }

    companion object {
        const val DEVICE_ID = "device_id_incoming"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gprs_commands)

        // Missing extras and a missing key both yield 0, which means no device was passed, so the
        // device list is loaded and its selector stays visible.
        val deviceId = intent?.extras?.getInt(DEVICE_ID, 0) ?: 0
        if(deviceId != 0) {
            llDeviceSelectContainer.visibility = View.GONE
            viewModel.getSelectedDeviceCommands(deviceId.toString())
        } else {
            getData()
        }
        setNavigation()
        // Observers are attached after the requests start; LiveData hands the latest value to a
        // newly active observer, so early results still arrive.
        setObservers()
    }

    private fun setObservers() {
        viewModel.observeErrorMessage().observe(this, Observer { message ->
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        })
        viewModel.observeSuccessStatus().observe(this, Observer { isSuccess ->
            if (isSuccess) {
                Toast.makeText(this, R.string.gprsCommandSent, Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.observeCommandsData().observe(this, Observer { commands ->
            setDeviceSelector(commands.devicesGprs)
        })
        viewModel.observeDeviceCommands().observe(this, Observer { commands ->
            setCommandsSelector(commands)
        })
    }

    private fun setCommandsSelector(commands: List<DeviceCommandsResponse>) {
        // The titles stay index-aligned with commands, so the selector's index i maps back to
        // commands[i].
        val commandsList = commands.map { it.title }
        // The listener is replaced whenever a new command list arrives, so the selector always
        // offers the latest device's commands.
        cvButtonSelectCommand.setOnClickListener {
            selector("Select Command", commandsList, { _, i ->
                tvCommands.text = commands[i].title
                prepareViewBySelectedCommand(commands[i])
                viewModel.setSelectedCommandType(commands[i].type)
            })
        }
        llCommandsSelectorContainer.visibility = View.VISIBLE
    }

    private fun prepareViewBySelectedCommand(selectedCommand: DeviceCommandsResponse) {
        // Removing the old views also drops their tags, so parameters of a previously chosen
        // command are not sent.
        llDynamicLayoutContainer.removeAllViews()
        // Attribute types other than text, string and select get no view, so no value is sent for
        // them.
        selectedCommand.attributes?.let { attributes ->
            attributes.forEach { attribute ->
                when (attribute.type) {
                    "text" -> {
                        val v = layoutInflater.inflate(R.layout.dynamic_text, null)
                        llDynamicLayoutContainer.addView(v)
                        v.tilContainer.hint = attribute.title
                        v.etInput.setText(attribute.default)
                        v.tvHint.text = attribute.description
                        // onTextChange reports the current text at once, so an untouched default
                        // is tagged and sent as well.
                        v.etInput.onTextChange {
                            // The tag pairs the attribute name with the latest text; clearing the
                            // field still tags an empty string.
                            v.setTag(R.id.VIEW_TAG, ParameterToSend(attribute.name, it))
                        }
                    }
                    "string" -> {
                        val v = layoutInflater.inflate(R.layout.dynamic_input_single_line, null)
                        llDynamicLayoutContainer.addView(v)
                        v.tilSingleLine.hint = attribute.title
                        v.tilEtSingleLine.setText(attribute.default)
                        v.tilEtSingleLine.onTextChange {
                            v.setTag(R.id.VIEW_TAG, ParameterToSend(attribute.name, it))
                        }
                    }
                    "select" -> {
                        val v = layoutInflater.inflate(R.layout.dynamic_selector, null)
                        llDynamicLayoutContainer.addView(v)
                        v.tvSelectorText.text = attribute.title
                        // A select view has no tag until an option is picked, so an untouched
                        // select is left out of the parameters.
                        v.cvSelectorButton.setOnClickListener {
                            // The titles keep the order of attribute.options, so picking index 2
                            // sends options[2].id.
                            val optionsSelector = attribute.options.map { it.title }
                            selector("Select ${attribute.title}", optionsSelector, { _, i ->
                                v.tvSelectorText.text = optionsSelector[i]
                                v.setTag(R.id.VIEW_TAG, ParameterToSend(attribute.name, attribute.options[i].id))
                            })
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun setDeviceSelector(devices: List<DevicesGpr>) {
        // Before any choice this shows how many devices there are; picking one replaces it with
        // that device's value.
        tvDevicesCount.text = devices.size.toString()
        val deviceList = devices.map { it.value }
        cvButtonSelectDevices.setOnClickListener {
            selector("Select Device", deviceList, { _, i ->
                tvDevicesCount.text = devices[i].value
                // The commands for the chosen device come back through observeDeviceCommands and
                // rebuild the command selector.
                viewModel.getSelectedDeviceCommands(devices[i].id)

            })
        }

    }

    private fun getData() {
        viewModel.getData()
    }

    private fun setNavigation() {
        fabBack.setOnClickListener { finish() }
        fabSend.setOnClickListener { sendCommand() }
    }

    private fun sendCommand() {
        // Keys keep container order; if two views share an attribute name, the later view's value
        // wins.
        val parameters = LinkedHashMap<String, Any>()
        // Each filled-in dynamic input keeps its value as a ParameterToSend tag
        llDynamicLayoutContainer.forEach {
            val param = it.getTag(R.id.VIEW_TAG)
            if (param != null) {
                // Only ParameterToSend values are stored under VIEW_TAG in this class.
                val parameterToSend = param as ParameterToSend
                parameters[parameterToSend.parameter] = parameterToSend.value
            }
        }
        // With no tagged inputs, an empty map is still sent.
        viewModel.sendCommand(parameters)
    }
}

/**
 * Calls onChange once with the current text, then again after every edit.
 */
fun TextInputEditText.onTextChange(onChange: (String) -> Unit) {
    onChange(this.text.toString())

    this.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Passes the whole new text, not just the changed range.
            onChange(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
        }
    })
}
