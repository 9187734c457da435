/*
 * Edits a device's tail colour and length and stores both in a view model shared through the
 * hosting activity. The primary colour is resolved when the view is created. Once the activity
 * exists, the button, swatch and length field are filled from the view model, with defaults
 * written back when values are missing or invalid. Only then are the listeners attached, which
 * feed typed lengths and picked colours back into the view model.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditSharedViewModel
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.pes.androidmaterialcolorpickerdialog.ColorPicker
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback
import kotlinx.android.synthetic.main.fragment_device_tail_info.*

class DeviceTailInfoFragment : Fragment(R.layout.fragment_device_tail_info) {

    // Scoped to the activity, so other fragments of that activity share this instance; throws if
    // the fragment is detached.
    private val sharedViewModel: AddEditSharedViewModel by lazy { ViewModelProviders.of(activity ?: throw NullPointerException()).get(AddEditSharedViewModel::class.java) }
    // Set in onViewCreated, which runs before onActivityCreated, so checkData and the picker read
    // the resolved colour.
    private var primaryColor = 0
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        primaryColor = context?.let { colorFromRes(it, R.color.primary) } ?: Color.BLUE //Fallback color
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        checkData()
        // Listeners come after checkData fills the field, so its setText does not pass through the
        // watcher.
        setListeners()
    }

    private fun checkData() {
        if(!sharedViewModel.checkColor(sharedViewModel.getTailColor())){
            // Integer.toHexString keeps the alpha byte, so the fallback Color.BLUE (0xFF0000FF)
            // becomes "#ff0000ff", an AARRGGBB string Color.parseColor accepts.
            setTextOnButton("#" + Integer.toHexString(primaryColor))
            sharedViewModel.setTailColor("#" + Integer.toHexString(primaryColor))
            colorShowContainer.setBackgroundColor(primaryColor)
        }else{
            setTextOnButton(sharedViewModel.getTailColor())
            colorShowContainer.setBackgroundColor(Color.parseColor(sharedViewModel.getTailColor()))
        }

        // A stored 0 is written back as 0 so the field shows "0" rather than staying blank.
        if(sharedViewModel.getTailLength() != 0){
            etTailLength.setText("${sharedViewModel.getTailLength()}")
        }else{
            sharedViewModel.setTailLength(0)
            etTailLength.setText("0")
        }
    }

    internal fun setTextOnButton(tailColor: String) {
        val textOnButton = "${getString(R.string.tail_color)} $tailColor"
        btnTailColor.text = textOnButton
    }

    private fun setListeners() {
        val numberRegex = Regex("\\d+(?:\\.\\d+)?")

        etTailLength.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text is ignored, so clearing the field keeps the last stored length; "2.5"
                // matches the regex but toIntOrNull gives null, so it only shows the toast.
                if (s != null && s.isNotEmpty()) {
                    val tailLength = s.toString().toIntOrNull()
                    if (numberRegex.matches(s) && tailLength != null) {
                        sharedViewModel.setTailLength(tailLength)
                    } else {
                        Toast.makeText(requireActivity(), getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })


        btnTailColor.setOnClickListener {
            //color picker
            activity?.let {
                // Starts the picker from the primary colour split into bytes; 0xFF112233 gives red
                // 0x11, green 0x22, blue 0x33.
                val colorPicker = ColorPicker(it, primaryColor shr 16 and 0xff, primaryColor shr 8 and 0xff, primaryColor and 0xff)
                colorPicker.enableAutoClose()
                colorPicker.setCallback(object : ColorPickerCallback {
                    override fun onColorChosen(color: Int) {

                        val colorHex = Integer.toHexString(color)
                        setTextOnButton(colorHex)
                        sharedViewModel.setTailColor("#" + Integer.toHexString(color))
                        colorShowContainer.setBackgroundColor(color)
                    }

                })
                colorPicker.show()
            } ?: throw NullPointerException()

        }
    }
}

// Resolves a color resource to its color value
fun colorFromRes(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
