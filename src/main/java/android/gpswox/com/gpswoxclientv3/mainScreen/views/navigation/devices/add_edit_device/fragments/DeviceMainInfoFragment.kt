/*
 * A form fragment that edits a device's name, IMEI and optional expiration date and picks its
 * marker icon. Every edit is written into an AddEditSharedViewModel scoped to the hosting
 * activity, so any fragment that asks the same activity for it gets the same instance and values.
 * After inflation, onActivityCreated first fills the fields from values the view model already
 * holds, then attaches listeners that write each change back. The marker button starts
 * IconSelectActivity with request code 199, passing the current icon id or the arrow colors as
 * JSON. onActivityResult stores the returned icon id or arrow colors in the view model.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditSharedViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.IconSelectActivity
import android.gpswox.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_device_main_info.*
import java.util.Calendar

class DeviceMainInfoFragment : Fragment() {

    /**
     * Lazy and activity-scoped, so it is resolved on first use in checkForData. The activity!!
     * throws if that first use happens before the fragment is attached.
     */
    private val sharedViewModel: AddEditSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(AddEditSharedViewModel::class.java)
    }

    /**
     * Assigned in onCreateView and read by setListeners, so setListeners must not run before the
     * view is inflated.
     */
    private lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_main_info, container, false).apply {
            this@DeviceMainInfoFragment.rootView = this
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restoring values before attaching listeners means the setText and isChecked calls here
        // do not pass through the watchers, which would write the same values straight back into
        // the view model.
        checkForData()
        setListeners()
    }

    private fun checkForData() {
        // A null or empty name leaves the field at its layout default; IMEI and date are only
        // checked against the empty string.
        if (sharedViewModel.getDeviceName() != null && sharedViewModel.getDeviceName() != "")
            etObjectName.setText(sharedViewModel.getDeviceName())

        if (sharedViewModel.getDeviceImei() != "")
            etObjectImei.setText(sharedViewModel.getDeviceImei())

        // An empty stored date counts as "no expiration": the checkbox and date row keep their
        // layout defaults.
        if (sharedViewModel.getDeviceExpirationDate() != "") {
            cbHasExpiration.isChecked = sharedViewModel.getDeviceExpirationDate() != ""
            llDateExpiration.visibility = View.VISIBLE
            etObjectExpirationDate.setText(sharedViewModel.getDeviceExpirationDate())
        }
    }

    private fun setListeners() {
        // onTextChanged receives the field's whole current text on every edit, so the view model
        // always holds the latest full value, including "" after the field is cleared.
        rootView.findViewById<TextInputEditText>(R.id.etObjectName).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val value = s ?: return
                sharedViewModel.setDeviceName(value.toString())
            }

        })
        rootView.findViewById<TextInputEditText>(R.id.etObjectImei).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val value = s ?: return
                sharedViewModel.setDeviceImei(value.toString())
            }
        })

        // This watcher also fires when the date picker callback sets the text, so a picked date is
        // stored twice with the same value.
        rootView.findViewById<TextInputEditText>(R.id.etObjectExpirationDate)
            .addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val value = s ?: return
                    sharedViewModel.setDeviceExpirationDate(value.toString())
                }
            })

        // Unchecking hides the row and resets the stored date to "", the same state checkForData
        // treats as no expiration. The field keeps its text, and rechecking only shows the row, so
        // the stored date stays "" until the field is edited or a date is picked.
        rootView.findViewById<CheckBox>(R.id.cbHasExpiration)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked)
                    llDateExpiration.visibility = View.VISIBLE
                else {
                    llDateExpiration.visibility = View.GONE
                    sharedViewModel.setDeviceExpirationDate("")
                }
            }
        ivDatePicker.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The dialog opens on the current date in the device's default time zone.
                val c = Calendar.getInstance()
                val year = c.get(Calendar.YEAR)
                val month = c.get(Calendar.MONTH)
                val day = c.get(Calendar.DAY_OF_MONTH)

                val datePickerDialog =
                    DatePickerDialog(
                        requireContext(),
                        object :
                            DatePickerDialog.OnDateSetListener {
                            // The stored text has no zero padding: monthOfYear 2 and dayOfMonth 7
                            // become month 3 and day 7, written as "-3-7" after the year.
                            override fun onDateSet(
                                view: DatePicker?,
                                year: Int,
                                monthOfYear: Int,
                                dayOfMonth: Int
                            ) {
                                // monthOfYear is zero-based
                                val date: String = "${year}-${monthOfYear + 1}-${dayOfMonth}"
                                sharedViewModel.setDeviceExpirationDate(date)
                                // Uses view!! because the callback runs later, while the dialog is
                                // shown; it throws if the fragment's view is gone by then.
                                this@DeviceMainInfoFragment.view!!.findViewById<TextInputEditText>(R.id.etObjectExpirationDate)
                                    .setText(date)
                            }
                        },
                        year,
                        month,
                        day
                    )
                datePickerDialog.show()
            }
        })

        btnMarkerImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, IconSelectActivity::class.java)
                // An icon id of 0 counts as no icon chosen. In that case only the arrow colors,
                // serialised by Gson, are sent, so exactly one of the two extras is set.
                if (sharedViewModel.getDeviceIconId() != 0)
                    intent.putExtra(
                        "icon_id_extra",
                        sharedViewModel.getDeviceIconId()
                    )
                else intent.putExtra("arrow_json_extra", Gson().toJson(sharedViewModel.getDeviceArrowInfo()))
                // 199 is the icon selection request code
                startActivityForResult(intent, 199)
            }
        })
    }

    /**
     * Only request code 199 is handled. Any other code just shows a toast and logs it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("onResult", "onActivityResult called")
        when (requestCode) {
            199 -> {
                Log.e("onResult", "ICON_ID_REQUEST_CODE called")
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        Log.e("onResult", "RESULT_OK called")
                        // The extra is read untyped because the picker returns either an Int icon
                        // id or a String of arrow JSON. Null or any other type falls through and
                        // changes nothing.
                        val iconResult = data?.extras?.get("icon_result_data")
                        if (iconResult != null) {
                            if (iconResult is Int) {
                                // getString with a default yields "icon" when the type extra is
                                // absent, so the following type!! has a value to pass along with
                                // the id.
                                val type =
                                    data?.extras?.getString("icon_result_type", "icon")
                                Toast.makeText(
                                    requireActivity(),
                                    "Device icon id: $iconResult",
                                    Toast.LENGTH_SHORT
                                ).show()
                                Log.e("onResult", "$iconResult called")
                                sharedViewModel.setDeviceIconId(type!!, iconResult)
                            } else if (iconResult is String) {
                                try {
                                    // Malformed JSON throws and lands in the catch below. A null
                                    // result, which Gson returns for empty input, is replaced with
                                    // a default ArrowsColorsModel so the view model always
                                    // receives an object.
                                    var arrowColors =
                                        Gson().fromJson(iconResult, ArrowsColorsModel::class.java)
                                    if (arrowColors == null)
                                        arrowColors = ArrowsColorsModel()
                                    sharedViewModel.setDeviceArrowIconData(arrowColors)
                                } catch (ex: Exception) {
                                    Toast.makeText(
                                        requireActivity(),
                                        "Error while getting arrow data",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    Log.e("Exception", "Exception : $ex")
                                    Log.e("Exception", "CustomEventData : $iconResult")
                                }
                            }
                        }
                    }
                    // A cancelled pick leaves the stored icon id and arrow data untouched; only a
                    // toast is shown.
                    Activity.RESULT_CANCELED -> {
                        Log.e("onResult", "RESULT_CANCELED called")
                        Toast.makeText(
                            requireActivity(),
                            "Device icon will be arrow, because not selected",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            else -> {
                // Reached for any request code other than 199 that is delivered to this fragment.
                Toast.makeText(
                    requireActivity(),
                    "Result else, code $requestCode",
                    Toast.LENGTH_SHORT
                ).show()
                Log.e("onResult", "Result else, code $requestCode")
            }
        }
    }

}
