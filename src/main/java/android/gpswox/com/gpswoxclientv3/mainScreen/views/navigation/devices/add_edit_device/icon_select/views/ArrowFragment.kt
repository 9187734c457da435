/*
 * Lets the user pick arrow colors for four device states (moving, stopped, engine idle, offline)
 * and save them, backed by an IconSelectViewModel shared through the activity. Once the activity
 * is created, it observes two LiveData streams from the view model. The color list wires each
 * button to a selector dialog, and the arrow info fills the button labels. Picks go to the view
 * model in lower case while labels show capitalized names.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels.IconSelectViewModel
import android.gpswox.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.fragment_arrow.*
import org.jetbrains.anko.selector

class ArrowFragment : Fragment() {

    private lateinit var rootView: View

    /**
     * Scoped to the activity so other fragments of the same activity get this instance; being
     * lazy, activity!! is only read on first use, which must come after the fragment is attached.
     */
    internal val viewModel: IconSelectViewModel by lazy {
        ViewModelProviders.of(activity!!).get(IconSelectViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_arrow, container, false)

        return rootView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bound to viewLifecycleOwner so observers stop when the view is destroyed; each new color
        // list re-registers all click listeners, replacing the old ones.
        viewModel.getArrowColorsList().observe(this.viewLifecycleOwner, Observer { setListeners(it) })
        viewModel.observeArrowInfoFromIntent().observe(this.viewLifecycleOwner, Observer { updateButtonsText(it) })
    }

    private fun updateButtonsText(arrowColors: ArrowsColorsModel?) {
        // A null emission leaves the current labels as they are.
        if(arrowColors != null){
            btnColorMoving.text = "(Moving) ${arrowColors.icon_moving.capitalize()}"
            btnColorStopped.text = "(Stopped) ${arrowColors.icon_stopped.capitalize()}"
            btnColorEngineIdle.text = "(Engine Idle) ${arrowColors.icon_engine.capitalize()}"
            btnColorOffline.text = "(Offline) ${arrowColors.icon_offline.capitalize()}"
        }
    }

    private fun setListeners(colorsList: List<String>) {

        // Shadows the parameter for display, e.g. "red" becomes "Red", and a pick is lowercased
        // back to "red" before reaching the view model.
        val colorsList = colorsList.map { it.capitalize() }

        // The selector's index i points into the same capitalized list it shows.
        btnColorMoving.setOnClickListener { requireActivity().selector("Moving Color",
            colorsList) { _, i ->
            viewModel.setDeviceMovingColor(colorsList[i].toLowerCase())
            btnColorMoving.text = "(Moving) ${colorsList[i]}"            } }

        btnColorStopped.setOnClickListener { requireActivity().selector("Stopped Color",
            colorsList) { _, i ->
            viewModel.setDeviceStoppedColor(colorsList[i].toLowerCase())
            btnColorStopped.text = "(Stopped) ${colorsList[i]}"

        } }

        btnColorEngineIdle.setOnClickListener { requireActivity().selector("Engine idle Color",
            colorsList) { _, i ->
            viewModel.setDeviceEngineIdleColor(colorsList[i].toLowerCase())
            btnColorEngineIdle.text = "(Engine Idle) ${colorsList[i]}"

        } }

        btnColorOffline.setOnClickListener { requireActivity().selector("Offline Color",
            colorsList) { _, i ->
            viewModel.setDeviceOfflineColor(colorsList[i].toLowerCase())
            btnColorOffline.text = "(Offline) ${colorsList[i]}"

        } }

        // Only triggers the view model's save.
        btnSaveArrowColorSelect.setOnClickListener { viewModel.saveArrowsSelections() }
    }

}
