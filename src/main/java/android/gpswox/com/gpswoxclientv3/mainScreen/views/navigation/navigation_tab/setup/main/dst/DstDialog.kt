/*
 * A full-screen dialog for choosing a daylight-saving mode (none, exact dates, or automatic by
 * country), which writes the choice into the activity-scoped SetupSharedViewModel's
 * setupSaveObject. When the view model's DST data arrives, the dialog labels its three radio
 * buttons, wires their click handlers and restores an earlier choice, preferring values already in
 * setupSaveObject over the user's stored UserDst. Picking a mode rebuilds llDstDynamicContainer
 * with that mode's panel and replaces the save button's click listener, so the panel built last
 * decides what save writes. Save commits the choice and dismisses; the close button dismisses
 * without writing anything.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.main.dst

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.SetupSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.DSTData
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.DstCountry
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.DstType
import android.gpswox.com.gpswoxclientv3.models.setup.sms_template.UserDst
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import kotlinx.android.synthetic.main.dst_automatic.view.*
import kotlinx.android.synthetic.main.dst_exact_date.view.*
import kotlinx.android.synthetic.main.fragment_dst_dialog.view.*

class DstDialog: DialogFragment() {
    // Set in onCreateView and read by every other method, so none of them may run before the view
    // is inflated.
    private lateinit var rootView: View
    private val sharedViewModel by lazy {
        // Scoped to the activity, so this dialog and the setup screens share one save object;
        // every choice made here is written straight into setupSaveObject.
        ViewModelProviders.of(activity!!).get(SetupSharedViewModel::class.java)
    }

    companion object {
        /**
         * Takes no arguments because all state comes from the shared view model.
         */
        fun newInstance(): DstDialog{
            return DstDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The checks skip the animation when the fragment has no dialog window to style.
        if(dialog!=null && dialog!!.window!=null && dialog!!.window!!.attributes!=null){
            dialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimations
        }
        rootView =  inflater.inflate(R.layout.fragment_dst_dialog, container, false)
        // None stays checked until the restore step in the observer selects another mode.
        rootView.rbNone.isChecked = true

        return rootView
    }


    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen each time the dialog starts.
        if(dialog!=null) dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each emission rewires the listeners and reruns the restore, and the click handlers
        // capture the newest DSTData.
        sharedViewModel.observeDstData().observe(
            viewLifecycleOwner,
            Observer {
                setListeners(it)
                prepareDataIfExistSelection(it)
            })
    }


    // A type already chosen in this setup takes priority over the user's stored DST. Automatic also
    // copies the saved country id, or 0 if none, into userDst.
    private fun prepareDataIfExistSelection(dstData: DSTData) {
        //if type exist, then prepare if user are selected it
        val dstType = sharedViewModel.setupSaveObject.dst_type
        // With no mode chosen in this setup, only a log line is written, and the stored UserDst is
        // applied further down.
        if(dstType==null && dstData.userDst!=null){
            Log.e("select", "user dst exist, type ${dstData.userDst?.type}" )
        } else if(dstType!=null){
            when(dstType){
                "exact" -> {
                    rootView.findViewById<RadioButton>(R.id.rbExact).isChecked = true
                    // Overwriting the stored type makes setExistingDstParams build this mode's
                    // panel. For example, a stored type of automatic with a setup type of exact
                    // becomes exact, so prepareExact(userDst) runs and the setup's dates then
                    // replace the stored ones.
                    dstData.userDst?.type = "exact"
                    // With no stored DST the panel below is not built, so it is built here.
                    if (dstData.userDst == null) prepareExact(null)
                }
                "automatic" -> {
                    rootView.findViewById<RadioButton>(R.id.rbAutomatic).isChecked = true
                    dstData.userDst?.type = "automatic"
                    dstData.userDst?.countryId = sharedViewModel
                        .setupSaveObject
                        .dst_country_id?:0
                    if (dstData.userDst == null) prepareAutoSelect(null, dstData.dstCountries)
                }
                "none" -> {
                    rootView.findViewById<RadioButton>(R.id.rbNone).isChecked = true
                    // Returning skips setExistingDstParams, so a stored automatic or exact UserDst
                    // cannot override a saved None.
                    return
                }
            }
        }
        // Reached with no setup type, with exact or automatic, or with any other type string.
        setExistingDstParams(dstData)
    }


    private fun setExistingDstParams(dstData: DSTData) {
        // A null userDst changes nothing, and stored types other than automatic and exact leave
        // None checked.
        dstData.userDst?.let {userDst ->
            when (userDst.type) {
                "automatic" -> {
                    rootView.findViewById<RadioButton>(R.id.rbAutomatic).isChecked = true
                    prepareAutoSelect(userDst, dstData.dstCountries)
                }
                "exact" -> {
                    rootView.findViewById<RadioButton>(R.id.rbExact).isChecked = true
                    prepareExact(userDst)
                }
            }
        }
    }


    private fun setListeners(dstData: DSTData) {
        setButtonsTexts(dstData.dstTypes)

        // Closing writes nothing to setupSaveObject.
        rootView.fabCloseDstDialog.setOnClickListener { dismiss() }
        rootView.rbNone.setOnClickListener { onRbSelected("rbNone", dstData)}
        rootView.rbAutomatic.setOnClickListener { onRbSelected(
            "rbAutomatic", dstData)}
        rootView.rbExact.setOnClickListener {onRbSelected("rbExact", dstData)}
    }


    private fun setButtonsTexts(dstTypes: List<DstType>) {
        for(type in dstTypes){
            // Ids outside these three are ignored, and a button missing from the list keeps its
            // layout text.
            when(type.id){
                "none" -> rootView.rbNone.text = type.title
                "exact" -> rootView.rbExact.text = type.title
                "automatic" -> rootView.rbAutomatic.text = type.title
            }
        }
    }


    private fun onRbSelected(selectedRb: String, dstData: DSTData){
        // Hidden first so that Automatic shows save only after a country is tapped, while None and
        // Exact show it again themselves.
        rootView.fabDstSave.hide()
        when(selectedRb){
            "rbNone" -> {
                rootView.llDstDynamicContainer.removeAllViews()
                rootView.fabDstSave.show()
                rootView.fabDstSave.setOnClickListener {
                    sharedViewModel.setupSaveObject.dst_type = "none"
                    dismiss()
                }
            }

            "rbExact" -> prepareExact(null)

            "rbAutomatic" -> {
                prepareAutoSelect(null, dstData.dstCountries)
            }
        }
    }

    private fun prepareExact(selected: UserDst?) {
        rootView.llDstDynamicContainer.removeAllViews()
        rootView.fabDstSave.show()
        // Inflated without attaching, then added at the end, after its fields and the save
        // listener are set up.
        val exactView = layoutInflater.inflate(R.layout.dst_exact_date, rootView.llDstDynamicContainer, false)

        exactView.etDateFrom.setText(selected?.dateFrom)
        exactView.etDateTo.setText(selected?.dateTo)

        // dates already entered in this setup take priority
        val dateFrom = sharedViewModel.setupSaveObject.date_from
        val dateTo = sharedViewModel.setupSaveObject.date_to

        if(dateFrom!=null && dateFrom!="")exactView.etDateFrom.setText(dateFrom)
        if(dateTo!=null && dateTo!="")exactView.etDateTo.setText(dateTo)

        rootView.fabDstSave.setOnClickListener {
            // Both dates must be non-empty, or else a toast appears and the dialog stays open with
            // nothing saved.
            if (exactView.etDateFrom.text != null && exactView.etDateFrom.text.toString() != "" && exactView.etDateTo.text != null && exactView.etDateTo.text.toString() != "") {
                sharedViewModel.setupSaveObject.dst_type = "exact"
                sharedViewModel.setupSaveObject.date_from = exactView.etDateFrom.text.toString()
                sharedViewModel.setupSaveObject.date_to = exactView.etDateTo.text.toString()
                dismiss()
            } else {
                Toast.makeText(requireActivity(), getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show()
            }
        }

        rootView.llDstDynamicContainer.addView(exactView)
    }



    private fun prepareAutoSelect(selected: UserDst?, allCountries: List<DstCountry>) {
        rootView.llDstDynamicContainer.removeAllViews()
        // The save button is not shown here; it appears through onAutomaticSelected.
        val autoView = layoutInflater.inflate(R.layout.dst_automatic, rootView.llDstDynamicContainer, false)
        val rbGroup = autoView.rgAutomaticGroup
        for(country in allCountries){
            val item = RadioButton(context)
            // A generated id gives every country button its own id, so the RadioGroup can track
            // which one is checked.
            item.id = View.generateViewId()
            item.text = country.title
            item.buttonTintList = ContextCompat.getColorStateList(context!!, R.color.primary);
            // A country is checked when it matches the passed UserDst's countryId or, failing
            // that, the setup's dst_country_id.
            if(selected!=null && country.id == selected.countryId){
                item.isChecked = true
            } else if(country.id == sharedViewModel.setupSaveObject.dst_country_id){
                item.isChecked = true
            }
            // Only tapping a country, not having it pre-checked, turns on the save button.
            item.setOnClickListener{onAutomaticSelected(country)}
            rbGroup.addView(item)
        }

        rootView.llDstDynamicContainer.addView(autoView)
    }


    // The country is written to setupSaveObject only when save is tapped, while the toast confirms
    // the tap right away.
    fun onAutomaticSelected(country: DstCountry){
        rootView.fabDstSave.show()
        rootView.fabDstSave.setOnClickListener {
            sharedViewModel.setupSaveObject.dst_country_id = country.id
            sharedViewModel.setupSaveObject.dst_type = "automatic"
            dismiss()
        }
        Toast.makeText(requireActivity(), "selected ${country.title}", Toast.LENGTH_SHORT).show()
    }


    override fun getTheme(): Int {
        // The full-screen style is applied through the dialog theme, alongside the window size set
        // in onStart.
        return R.style.FullScreenDialogStyle;
    }
}
