/*
 * Shows and edits three integer thresholds held in the activity-scoped AddEditSharedViewModel:
 * minimum moving speed, minimum fuel difference and minimum fuel thefts. In onActivityCreated it
 * first fills each field from the view model, turning a stored 0 into 1 in both places. Only then
 * does it attach text watchers that parse edits back into the view model. The fragment keeps no
 * values of its own; the view model holds them across the activity's fragments.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditSharedViewModel
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText

class DeviceAccuracyInfoFragment : Fragment(R.layout.fragment_device_accuracy_info) {


    /**
     * Scoped to the activity, so each fragment of that activity that fetches it this way gets the
     * same instance. Lazy delays the lookup until its first use in onActivityCreated, when the
     * fragment is attached and activity!! does not throw.
     */
    private val sharedViewModel: AddEditSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(AddEditSharedViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // checkData must run before setListeners. Its setText calls happen while no watcher is
        // attached, so filling the fields does not echo back into the view model.
        checkData()
        setListeners()
    }


    private fun checkData() {
        // Zero counts as unset. With a stored 0, the view model gets 1 and the field shows "1";
        // with 15, the field shows "15" and nothing is written. A 0 typed earlier becomes 1 when
        // this runs again.
        if(sharedViewModel.getMinMovingSpeed() != 0){
            view!!
                    .findViewById<TextInputEditText>(R.id.etMinMovingSpeed)
                    .setText(sharedViewModel.getMinMovingSpeed().toString())
        } else {
            sharedViewModel.setMinMovingSpeed(1)
            view!!
                    .findViewById<TextInputEditText>(R.id.etMinMovingSpeed)
                    .setText("1")
        }

        if(sharedViewModel.getDeviceMinFuelDiff() != 0){
            view!!
                    .findViewById<TextInputEditText>(R.id.etMinFuelDiff)
                    .setText(sharedViewModel.getDeviceMinFuelDiff().toString())
        } else {
            sharedViewModel.setMinFuelDiff(1)
            view!!
                    .findViewById<TextInputEditText>(R.id.etMinFuelDiff)
                    .setText("1")
        }

        if(sharedViewModel.getMinFuelThefts() != 0){
            view!!
                    .findViewById<TextInputEditText>(R.id.etMinFuelThefts)
                    .setText(sharedViewModel.getMinFuelThefts().toString())
        } else {
            sharedViewModel.setMinFuelThefts(1)
            view!!
                    .findViewById<TextInputEditText>(R.id.etMinFuelThefts)
                    .setText("1")
        }
    }

    /**
     * Empty text is ignored, so clearing a field keeps the last value. Non-numeric or out-of-range
     * input keeps it too and shows a message.
     */
    private fun setListeners() {
        view!!
                .findViewById<TextInputEditText>(R.id.etMinMovingSpeed)
                .addTextChangedListener(OnTextChangedTextWatcher { value ->

                    if (value.isNotEmpty()){
                        // toIntOrNull accepts a leading sign, so "-3" is stored as -3. Input such
                        // as "1.5", "abc" or "3000000000", which is beyond Int range, yields null
                        // and shows the toast.
                        value.toIntOrNull()?.let { sharedViewModel.setMinMovingSpeed(it) }
                                ?: Toast.makeText(requireActivity(), getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    }
                })

        view!!
                .findViewById<TextInputEditText>(R.id.etMinFuelDiff)
                .addTextChangedListener(OnTextChangedTextWatcher { value ->
                    if (value.isNotEmpty()){
                        value.toIntOrNull()?.let { sharedViewModel.setMinFuelDiff(it) }
                                ?: Toast.makeText(requireActivity(), getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    }
                })

        view!!
                .findViewById<TextInputEditText>(R.id.etMinFuelThefts)
                .addTextChangedListener(OnTextChangedTextWatcher { value ->
                    if (value.isNotEmpty()){
                        value.toIntOrNull()?.let { sharedViewModel.setMinFuelThefts(it) }
                                ?: Toast.makeText(requireActivity(), getString(R.string.invalid_value), Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
