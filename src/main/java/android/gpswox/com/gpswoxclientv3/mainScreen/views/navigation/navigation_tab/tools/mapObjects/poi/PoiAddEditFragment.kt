/*
 * Bottom sheet form for creating or editing a point of interest, kept in an activity-scoped
 * PoisSharedViewModel whose savingObject is the draft being edited. When the activity is created,
 * observers and listeners are attached. A selected POI from the view model is copied into the
 * draft and shown, text fields write into the draft on every change, and icon and location come
 * back from separate activities through onActivityResult. Save checks the draft before calling
 * savePoi. Dismissal clears the selection and the draft for the next opening.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.activitysForResults.PoiIconSelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.activitysForResults.PoiLocationActivity
import android.gpswox.com.gpswoxclientv3.models.poi.icons.PoiIcon
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import org.jetbrains.anko.alert

class PoiAddEditFragment : BottomSheetDialogFragment() {

    private lateinit var rootView: View

    /**
     * Scoped to the hosting activity, so it is the same instance other screens use; activity!!
     * requires the fragment to be attached on first access.
     */
    private val sharedViewModel : PoisSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(PoisSharedViewModel::class.java)
    }

    companion object {
        fun newInstance(): PoiAddEditFragment = PoiAddEditFragment()

        /**
         * Each key is used both for the extra sent to the picker activity and for the result extra
         * read back.
         */
        const val KEY_ICON = "key_icon"
        const val KEY_LOCATION = "key_location"

        /**
         * These codes tell onActivityResult which picker returned.
         */
        const val REQUEST_ICON_CODE = 98
        const val REQUEST_LOCATION_CODE = 99
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_poi_add_edit, container, false)

        return rootView

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setObservers()
        setListeners()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Resets the flag so the next fragment observing dismissNeeded is not closed at once by a
        // stale true value.
        sharedViewModel.dismissNeeded.value = false
        sharedViewModel.setSelectedPoi(null)
        sharedViewModel.setSavingObject(null)
    }

    /**
     * Results other than RESULT_OK, such as the user backing out, are ignored, so the draft keeps
     * its previous icon and location.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            when (requestCode) {
                REQUEST_ICON_CODE -> {
                    val iconJson = data?.getStringExtra(KEY_ICON)
                    // An empty extra counts as a failed pick and is reported through the shared
                    // error channel instead of being parsed.
                    if (iconJson != "") {
                        val icon = Gson().fromJson(iconJson, PoiIcon::class.java)
                        // The id and the full icon object are both stored, so the draft passes the
                        // mapIconId check on save.
                        sharedViewModel.savingObject.mapIconId = icon.id
                        sharedViewModel.savingObject.mapIcon = icon
                        rootView.findViewById<TextView>(R.id.tvIcon).setTextColor(selectedColor)
                    } else {
                        Log.e("addIcon", "icon id was 0")
                        sharedViewModel.setGlobalActivityError("Error while getting icon id")
                    }
                }

                REQUEST_LOCATION_CODE -> {
                    val loc = data?.getStringExtra(KEY_LOCATION)
                    if (loc != null) {
                        Log.e("loc", loc)
                        // The location string is handed to the view model as-is; any parsing
                        // happens there.
                        sharedViewModel.setSavingObjectLatLng(loc)
                        rootView.findViewById<TextView>(R.id.tvLocation).setTextColor(selectedColor)
                    } else {
                        Log.e("addLocation", "location was null")
                        sharedViewModel.setGlobalActivityError("Error while getting location info")
                    }
                }
            }
        }
    }

    private fun setObservers() {
        // LiveData replays its last value to a new observer, so the selection is reset to null
        // after use. This stops a recreated view from copying the POI again over edits already
        // made.
        sharedViewModel.observeSelectedItem().observe(viewLifecycleOwner, Observer { poi ->
            poi?.let {
                sharedViewModel.setSavingObject(poi)
                prepareView(poi)
                sharedViewModel.setSelectedPoi(null)
            }
        })

        // Closes the sheet whenever the shared flag becomes true.
        sharedViewModel.dismissNeeded.observe(viewLifecycleOwner, Observer {
            if (it) {
                closeDialog()
            }
        })
    }

    private fun setListeners() {

        rootView.findViewById<FloatingActionButton>(R.id.fabClose)
            .setOnClickListener {
                closeDialog()
            }
        rootView.findViewById<FloatingActionButton>(R.id.fabSave)
            .setOnClickListener {
                val poi = sharedViewModel.savingObject
                // Checks run in this order and only the first failure is reported. For example,
                // with an empty name and no icon, only the name error appears.
                when {
                    poi.name.isEmpty() ->  sharedViewModel.setGlobalActivityError(getString(R.string.nameMustBeSet))
                    poi.description.isEmpty() ->   sharedViewModel.setGlobalActivityError("Description is required!")
                    poi.coordinates.isEmpty() ->   sharedViewModel.setGlobalActivityError("POI Location is required!")
                    poi.mapIconId.isEmpty() ->   sharedViewModel.setGlobalActivityError("POI Icon is required!")
                    else -> sharedViewModel.savePoi()
                }
            }

        rootView.findViewById<FloatingActionButton>(R.id.fabDelete)
            .setOnClickListener {
                // Only the positive button deletes; the negative one just closes the prompt.
                requireActivity().alert("Are you sure want to delete this Point of Interest?") {
                    positiveButton(android.R.string.yes) {
                        sharedViewModel.deletePoi()
                    }
                    negativeButton(android.R.string.no) {
                        it.dismiss()
                    }
                }.show()
            }

        rootView.findViewById<CardView>(R.id.cvButtonPoiIcon)
            .setOnClickListener {
                // The stored id is a string and is sent as an Int, so "12" becomes 12 and an empty
                // id becomes 0.
                val icon = if (sharedViewModel.savingObject.mapIconId.isNotEmpty()) sharedViewModel.savingObject.mapIconId.toInt() else 0
                val intent = Intent(requireActivity(), PoiIconSelectActivity::class.java).apply {
                    putExtra(KEY_ICON, icon)
                }
                startActivityForResult(intent, REQUEST_ICON_CODE)
            }

        rootView.findViewById<CardView>(R.id.cvButtonPoiLocation)
            .setOnClickListener {
                // The current position JSON is sent under the same key the result is read from.
                val loc = sharedViewModel.savingObject.actualPositionJson
                Log.e("lat",loc+" value ")

                val intent = Intent(requireActivity(), PoiLocationActivity::class.java).apply {
                    putExtra(KEY_LOCATION,loc)
                }
                startActivityForResult(intent, REQUEST_LOCATION_CODE)
            }

        rootView.findViewById<TextInputEditText>(R.id.etPoiName)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) { }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
                // Runs on every keystroke, and also when prepareView calls setText, which writes
                // the same value back into the draft.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        sharedViewModel.savingObject.name = it.toString()
                    }
                }
            })

        rootView.findViewById<TextInputEditText>(R.id.etPoiDescription)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) { }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.let {
                        sharedViewModel.savingObject.description = it.toString()
                    }
                }
            })
    }

    /**
     * Shows an existing POI. Icon and location labels get the selected color because the POI
     * already has both.
     */
    private fun prepareView(poi: MapIcon) {
        rootView.findViewById<TextInputEditText>(R.id.etPoiName)
            .setText(poi.name)
        rootView.findViewById<TextInputEditText>(R.id.etPoiDescription)
            .setText(poi.description)
        rootView.findViewById<TextView>(R.id.tvIcon)
            .setTextColor(selectedColor)
        rootView.findViewById<TextView>(R.id.tvLocation)
            .setTextColor(selectedColor)

        // Only this editing path reveals the delete button.
        rootView.findViewById<FloatingActionButton>(R.id.fabDelete).show()
    }

    /**
     * Resolved again on each access; context!! means it must only be read while the fragment is
     * attached.
     */
    private val selectedColor : Int
        get() = ContextCompat.getColor(context!!, R.color.primary)

    /**
     * dismiss() ends in onDismiss, which resets the shared state.
     */
    private fun closeDialog() {
        dismiss()
    }
}
