/*
 * A bottom sheet form for creating or editing a geofence that lives in an activity-scoped shared
 * view model. Typing a name, picking a color and drawing coordinates in a separate activity all
 * write into the view model's pending geofence. The save and delete buttons hand that geofence to
 * the view model. Observers fill the form once from the selected geofence and close the sheet when
 * the view model sets a flag. The pending geofence is reset to a fresh Geofence both on close and
 * on destroy.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing

import android.app.Activity
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.graphics.Color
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
import com.pes.androidmaterialcolorpickerdialog.ColorPicker
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback

import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals

class GeofencingAddEditFragment : BottomSheetDialogFragment() {
    /**
     * The view model is scoped to the host activity, so other screens of that activity share this
     * instance. Because it is lazy, the first access happens in onActivityCreated, and activity!!
     * throws if the fragment is detached then.
     */
    private val sharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(GeofencingSharedViewModel::class.java)
    }

    private lateinit var rootView: View
    /**
     * Packed ARGB int. It stays 0 until init loads the theme primary color, and is later replaced
     * by a picked color or the existing geofence's color.
     */
    private var primaryColor: Int = 0

    companion object {
        fun newInstance(): GeofencingAddEditFragment {
            return GeofencingAddEditFragment()
        }

        const val DRAW_REQUEST_CODE = 69
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_geofencing_add_edit, container, false)
        return rootView
    }

    /**
     * init must run before setObservers, so that existing geofence data can overwrite the default
     * color rather than be overwritten by it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
        setObservers()
        setListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears leftover edits so the next sheet starts from an empty geofence.
        sharedViewModel.geofenceForSave = Geofence()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled draws and other request codes leave the coordinates unchanged.
        if (requestCode == DRAW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A null intent, a missing extra and an empty extra all take this branch and are
            // reported as an error through the view model.
            if (data?.getStringExtra(GeofencingDrawActivityForResult.KEY_COORDINATES).isNullOrEmpty()) {
                Log.e("onResult", "null from intent")
                sharedViewModel.setGlobalActivityError("Something went wrong while getting coordinates data")
            } else {
                // The coordinate string is stored exactly as the draw activity returned it,
                // without parsing.
                sharedViewModel.geofenceForSave.coordinates = data?.getStringExtra(GeofencingDrawActivityForResult.KEY_COORDINATES)
                Log.e("onResult", data?.getStringExtra(GeofencingDrawActivityForResult.KEY_COORDINATES).toString())
            }
        }
    }

    private fun init() {
        primaryColor = ContextCompat.getColor(context!!, R.color.primary)
    }

    /**
     * Called both after a color is picked and on save. So a geofence saved without choosing a
     * color gets the theme primary color.
     */
    fun saveColor() {
        // Formats as #AARRGGBB and drops the alpha byte, leaving #RRGGBB
        val str = String.format("#%06X", primaryColor)
        sharedViewModel.geofenceForSave.apply {
            polygonColor = '#' + str.substring(3)
        }
    }

    private fun setListeners() {
        rootView.findViewById<FloatingActionButton>(R.id.fabClose).setOnClickListener { closeDialog() }
        rootView.findViewById<FloatingActionButton>(R.id.fabSave).setOnClickListener {
            // Only an unset color is defaulted, which keeps a picked or existing color from being
            // overwritten.
            if (sharedViewModel.geofenceForSave.polygonColor.isNullOrEmpty())
                saveColor()
            sharedViewModel.saveGeofence()
        }
        rootView.findViewById<TextInputEditText>(R.id.etGeofenceName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every edit copies the whole text into the pending name.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    sharedViewModel.geofenceForSave.name = s.toString()
                }
            }
        })

        rootView.findViewById<CardView>(R.id.cvButtonPickColor).setOnClickListener {
            // Splits the packed int into its red, green and blue bytes as the picker's start
            // values, dropping alpha. For example, 0xFF3F51B5 gives 0x3F, 0x51 and 0xB5.
            ColorPicker(
                activity!!,
                primaryColor shr 16 and 0xFF,
                primaryColor shr 8 and 0xFF,
                primaryColor shr 0 and 0xFF
            ).apply {
                enableAutoClose()
                setCallback(object : ColorPickerCallback {
                    override fun onColorChosen(color: Int) {
                        primaryColor = color
                        rootView.findViewById<TextView>(R.id.tvColorView).setBackgroundColor(primaryColor)
                        saveColor()
                    }

                })
            }.show()
        }

        rootView.findViewById<CardView>(R.id.cvButtonDrawGeofence).setOnClickListener {
            // The pending geofence is sent as JSON only when it already has coordinates; otherwise
            // an empty string is sent.
            startActivityForResult(
                AnkoInternals.createIntent(
                    requireActivity(),
                    GeofencingDrawActivityForResult::class.java,
                    arrayOf(
                        GeofencingDrawActivityForResult.KEY_EXISTING_GEOFENCE to (
                                if (sharedViewModel.geofenceForSave.coordinates != null)
                                    Gson().toJson(sharedViewModel.geofenceForSave)
                                else
                                    ""
                                )
                    )
                ),
                DRAW_REQUEST_CODE
            )
        }

        rootView.findViewById<FloatingActionButton>(R.id.fabDelete)
            .setOnClickListener {
                // Deletion happens only after the positive button is pressed; the negative button
                // just closes the alert.
                requireActivity().alert("Are you sure want to delete this Geofence?") {
                    positiveButton(android.R.string.yes) {
                        sharedViewModel.deleteGeofence()
                    }
                    negativeButton(android.R.string.no) {
                        it.dismiss()
                    }
                }.show()
            }

    }


    private fun closeDialog() {
        sharedViewModel.geofenceForSave = Geofence()
        dismiss()
    }


    private fun setObservers() {
        // Setting the selection back to null after applying it makes it one-shot, so re-observing
        // does not refill the form over the user's edits.
        sharedViewModel.observeSelectedGeofence().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                setExistingData(it)
                sharedViewModel.setSelectedGeofence(null)
            }
        })
        sharedViewModel.updateCreateDismissNeeded.observe(viewLifecycleOwner, Observer {
            if (it) {
                // The flag is cleared before dismissing, so it does not immediately close the next
                // sheet that observes it.
                sharedViewModel.updateCreateDismissNeeded.value = false
                dismiss()
            }
        })

    }

    private fun setExistingData(geofence: Geofence) {
        // setText fires the TextWatcher, which copies the name into the pending geofence.
        rootView.findViewById<TextInputEditText>(R.id.etGeofenceName).setText(geofence.name)
        rootView.findViewById<FloatingActionButton>(R.id.fabDelete).show()
        // A null color leaves the swatch untouched. An empty one keeps the current primaryColor. A
        // malformed string makes Color.parseColor throw.
        geofence.polygonColor?.let {
            if (!it.isNullOrEmpty()) {
                primaryColor = Color.parseColor(it)
            }
            rootView.findViewById<TextView>(R.id.tvColorView).setBackgroundColor(primaryColor)
        }
    }


}
