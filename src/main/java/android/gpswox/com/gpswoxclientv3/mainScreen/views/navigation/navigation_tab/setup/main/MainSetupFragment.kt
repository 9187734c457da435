/*
 * Drives the setup screen where the user picks units of distance, capacity and altitude, the week
 * start day, the timezone, daylight saving time and the app language, and can copy app info to the
 * clipboard. Option lists arrive as LiveData from the activity-scoped SetupSharedViewModel. Each
 * observer reorders its list so the saved choice comes first, applies that entry through setUnits,
 * and wires a card to a selector that also ends in setUnits. setUnits writes the chosen id into
 * sharedViewModel.setupSaveObject and updates the matching label. Listeners that use rootView
 * attach during view creation, and observers attach afterwards because the prepare methods read
 * view!!.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.MainApplication
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.SetupSharedViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.main.dst.DstDialog
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.DSTData
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.Timezone
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.UnitsOfAltitude
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.UnitsOfCapacity
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.UnitsOfDistance
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.WeekStartDay
import android.gpswox.com.gpswoxclientv3.utils.adapters.LanguageSelectAdapter
import android.gpswox.com.gpswoxclientv3.utils.custom_props.BottomSheetListView
import android.gpswox.com.gpswoxclientv3.utils.helpers.OthersHelpers
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialog
import net.alexandroid.shpref.ShPref
import org.jetbrains.anko.selector

class MainSetupFragment : Fragment() {

    companion object {

        /**
         * The running application instance (the one the system created), used to apply language
         * changes.
         */
        val mInstance: MainApplication get() = MainApplication().mMainApplicationInstance()

        /**
         * Takes no arguments and sets no arguments bundle, so all state comes from the view
         * models.
         */
        fun newInstance() = MainSetupFragment()

    }

    /**
     * Created lazily on first access and scoped to this fragment, so it is cleared with the
     * fragment.
     */
    private val viewModel: MainSetupViewModel by lazy {
        ViewModelProviders.of(this).get(MainSetupViewModel::class.java)
    }

    /**
     * Scoped to the host activity, so setupSaveObject keeps its values across this fragment's view
     * recreation. activity!! throws if the model is first reached while the fragment is detached;
     * its first access is in setObservers.
     */
    private val sharedViewModel: SetupSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(SetupSharedViewModel::class.java)
    }

    // Holders //

    lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // rootView must be assigned before prepareLanguageSelection, which looks up the card
        // through rootView because view is still null until onCreateView returns.
        rootView = inflater.inflate(R.layout.main_setup_fragment, container, false)

        prepareLanguageSelection()

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so view!! in the prepare methods has a view to return.
        setObservers()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachClickToCopyText()
    }

    // Observers //

    private fun setObservers() {
        // Observers are bound to viewLifecycleOwner, so they stop with the view and are registered
        // again for each new view. LiveData hands over its current value at once, so already
        // loaded lists are applied right away. Null or empty lists are skipped, which guarantees
        // the [0] lookups in the prepare methods have an element. toMutableList gives each prepare
        // call its own copy, so sorting it does not reorder the list held by the LiveData.
        sharedViewModel.observeUnitsOfDistanceData().observe(viewLifecycleOwner, Observer {
            if (!(it.isNullOrEmpty())) {
                prepareUnitsOfDistanceSelection(it.toMutableList())
            }
        })
        sharedViewModel.observeUnitsOfCapacityData().observe(viewLifecycleOwner, Observer {
            if (!(it.isNullOrEmpty())) {
                prepareUnitsOfCapacitySelection(it.toMutableList())
            }
        })
        sharedViewModel.observeUnitsOfAltitudeData().observe(viewLifecycleOwner, Observer {
            if (!(it.isNullOrEmpty())) {
                prepareUnitsOfAltitudeSelection(it.toMutableList())
            }
        })
        sharedViewModel.observeWeekStartDayData().observe(viewLifecycleOwner, Observer {
            if (!(it.isNullOrEmpty())) {
                prepareWeekStartDaySelection(it.toMutableList())
            }
        })
        sharedViewModel.observeTimezoneData().observe(viewLifecycleOwner, Observer {
            if (!(it.isNullOrEmpty())) {
                prepareTimezonesSelection(it.toMutableList())
            }
        })
        sharedViewModel.observeDstData().observe(viewLifecycleOwner, Observer {
            // DST needs a non-null object with at least one type before its button is wired; until
            // then clicking the card does nothing.
            if (it != null && it.dstTypes.isNotEmpty()) {
                prepareDstData(it)
            }
        })
    }

    private fun prepareDstData(dstData: DSTData) {
        // Each emission sets a new listener that replaces the previous one on the same card.
        view!!.findViewById<CardView>(R.id.cvBtnDaylightSavingTime)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    val dstDialog = DstDialog.newInstance()
                    // If fragmentManager is null, the safe calls skip the transaction and no
                    // dialog is shown.
                    dstDialog.also { newFragment ->
                        fragmentManager?.beginTransaction()?.also { ft ->
                            newFragment.show(ft, "dstDialog")
                        }
                    }
                }
            })
    }

    private fun prepareTimezonesSelection(timezonesList: MutableList<Timezone>) {
        val currentTimezoneId = sharedViewModel.setupSaveObject.timezone_id

        // A timezone_id of 0 counts as unset. Then, or when no id matches, the first entry from
        // the list becomes the selection and is written back into setupSaveObject.
        if (currentTimezoneId != 0) {
            if (timezonesList.size > 1) {
                // sortBy is stable and false sorts before true, so the matching entry moves to the
                // front and the rest keep their order. For example, ids [3, 7, 9] with current id
                // 7 give keys [true, false, true] and the order [7, 3, 9].
                timezonesList.sortBy { it.id != currentTimezoneId }
            }
        }

        setUnits(timezonesList[0])

        // Titles are built after sorting, so selector index i matches timezonesList[i].
        val titlesList = mutableListOf<CharSequence>()
        timezonesList.forEach {
            titlesList.add(it.title)
        }

        view!!.findViewById<CardView>(R.id.cvBtnTimezone)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@MainSetupFragment.requireActivity()
                        .selector(
                            getString(R.string.timezone),
                            titlesList
                        ) { _, i ->
                            setUnits(timezonesList[i])
                        }
                }
            })
    }

    private fun prepareWeekStartDaySelection(weekStartDayList: MutableList<WeekStartDay>) {
        val currentWeekStartDayId = sharedViewModel.setupSaveObject.week_start_day

        // Same pattern as timezones: 0 means no saved week start day, and otherwise the saved day
        // is moved to the front before it is applied.
        if (currentWeekStartDayId != 0) {
            if (weekStartDayList.size > 1) {
                weekStartDayList.sortBy { it.id != currentWeekStartDayId }
            }
        }

        setUnits(weekStartDayList[0])

        val titlesList = mutableListOf<CharSequence>()
        weekStartDayList.forEach {
            titlesList.add(it.title)
        }

        view!!.findViewById<CardView>(R.id.cvBtnWeekdaysStartDay)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@MainSetupFragment.requireActivity()
                        .selector(getString(R.string.weekdays), titlesList) { _, i ->
                            setUnits(weekStartDayList[i])
                        }
                }
            })
    }

    private fun prepareUnitsOfDistanceSelection(unitsOfDistanceList: MutableList<UnitsOfDistance>) {
        // Distance ids are strings, so an empty string plays the unset role that 0 plays for
        // timezones.
        val currentUnitOfDistanceId = sharedViewModel.setupSaveObject.unit_of_distance

        if (currentUnitOfDistanceId != "") {

            if (unitsOfDistanceList.size > 1) {
                unitsOfDistanceList.sortBy { it.id != currentUnitOfDistanceId }
            }

        }

        setUnits(unitsOfDistanceList[0])

        val titlesList = mutableListOf<CharSequence>()
        unitsOfDistanceList.forEach {
            titlesList.add(it.title)
        }

        view!!.findViewById<CardView>(R.id.cvBtnUnitsOfDistance)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@MainSetupFragment.requireActivity()
                        .selector(getString(R.string.units_of_distance), titlesList) { _, i ->
                            setUnits(unitsOfDistanceList[i])
                        }
                }
            })
    }

    private fun prepareUnitsOfCapacitySelection(unitsOfCapacityList: MutableList<UnitsOfCapacity>) {
        val currentUnitsOfCapacityId = sharedViewModel.setupSaveObject.unit_of_capacity

        // Same reorder, apply and selector sequence as distance, with an empty id meaning no saved
        // capacity unit.
        if (currentUnitsOfCapacityId != "") {

            if (unitsOfCapacityList.size > 1) {
                unitsOfCapacityList.sortBy { it.id != currentUnitsOfCapacityId }
            }

        }

        setUnits(unitsOfCapacityList[0])

        val titlesList = mutableListOf<CharSequence>()
        unitsOfCapacityList.forEach {
            titlesList.add(it.title)
        }

        view!!.findViewById<CardView>(R.id.cvBtnUnitsOfCapacity)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@MainSetupFragment.requireActivity()
                        .selector(getString(R.string.units_of_capacity), titlesList) { _, i ->
                            setUnits(unitsOfCapacityList[i])
                        }
                }
            })
    }

    private fun prepareUnitsOfAltitudeSelection(unitsOfAltitudeList: MutableList<UnitsOfAltitude>) {
        val currentUnitsOfAltitudeId = sharedViewModel.setupSaveObject.unit_of_altitude

        // Same reorder, apply and selector sequence as distance, with an empty id meaning no saved
        // altitude unit.
        if (currentUnitsOfAltitudeId != "") {

            if (unitsOfAltitudeList.size > 1) {
                unitsOfAltitudeList.sortBy { it.id != currentUnitsOfAltitudeId }
            }

        }

        setUnits(unitsOfAltitudeList[0])

        val titlesList = mutableListOf<CharSequence>()
        unitsOfAltitudeList.forEach {
            titlesList.add(it.title)
        }

        view!!.findViewById<CardView>(R.id.cvBtnUnitsOfAltitude)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@MainSetupFragment.requireActivity()
                        .selector(getString(R.string.units_of_altitude), titlesList) { _, i ->
                            setUnits(unitsOfAltitudeList[i])
                        }
                }
            })
    }

    /**
     * Dispatches on the runtime type, and any type not listed is ignored without error. It is
     * called both for the initial selection and from every selector callback, and it uses view!!,
     * so it must only run while the view exists.
     */
    internal fun setUnits(unit: Any) {
        when (unit) {
            // Saving unit keys into SharedPreference

            is UnitsOfDistance -> {
                // Only distance also persists to ShPref, and it stores unit.value under the key
                // rather than the id that goes into setupSaveObject.
                ShPref.put("speed_unit_selected", unit.value)
                view!!.findViewById<TextView>(R.id.tvUnitsOfDistanceValue).setText(
                    unit.title
                )
                sharedViewModel.setupSaveObject.unit_of_distance = unit.id
            }
            is UnitsOfAltitude -> {
                view!!.findViewById<TextView>(R.id.tvUnitsOfAltitudeValue).setText(
                    unit.title
                )
                sharedViewModel.setupSaveObject.unit_of_altitude = unit.id
            }
            is UnitsOfCapacity -> {
                view!!.findViewById<TextView>(R.id.tvUnitsOfCapacityValue).setText(
                    unit.title
                )
                sharedViewModel.setupSaveObject.unit_of_capacity = unit.id
            }
            is WeekStartDay -> {
                view!!.findViewById<TextView>(R.id.tvWeekdaysValue).setText(
                    unit.title
                )
                sharedViewModel.setupSaveObject.week_start_day = unit.id
            }
            is Timezone -> {
                view!!.findViewById<TextView>(R.id.tvTimezoneValue).setText(
                    unit.title
                )
                sharedViewModel.setupSaveObject.timezone_id = unit.id
            }
        }

    }

    // Languages selection //

    private fun prepareLanguageSelection() {
        rootView.findViewById<CardView>(R.id.cvBtnLanguage).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                // The list is fetched and a new bottom sheet is built on every click, so the
                // selected flags reflect the language current at that moment.
                val languagesList = OthersHelpers.getLanguagesList(context!!)

                val layBottomSheet = BottomSheetDialog(context!!)
                val viewList = layoutInflater.inflate(R.layout.dialog_languages_select, null)

                val languagesAdapter = LanguageSelectAdapter(
                    layoutInflater,
                    languagesList
                )
                viewList.findViewById<BottomSheetListView>(R.id.lvLanguage).adapter = languagesAdapter
                layBottomSheet.setContentView(viewList)

                // Set on the same list view the adapter was attached to. position indexes
                // languagesList because the adapter was built from that list.
                viewList.findViewById<BottomSheetListView>(R.id.lvLanguage).onItemClickListener =
                    object : AdapterView.OnItemClickListener {
                        override fun onItemClick(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Tapping the language that is already selected does nothing, and the
                            // sheet stays open.
                            if (languagesList[position].isSelected) {
                            } else {
                                mInstance.onLanguageChanged(
                                    languagesList[position]
                                )
                                // The dismiss listener is installed just before dismiss, so the
                                // app restarts only after a real change and only once the sheet is
                                // gone.
                                layBottomSheet.setOnDismissListener {
                                    recreateApp()
                                }
                                layBottomSheet.dismiss()
                            }
                        }
                    }

                layBottomSheet.show()
            }
        })
    }

    internal fun recreateApp() {
        // Resolves the app's own launcher intent. Assigning flags replaces any flags the intent
        // already had with CLEAR_TOP alone.
        val launchIntent =
            context?.packageManager?.getLaunchIntentForPackage(requireContext().packageName)
        if (launchIntent != null) {
            launchIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        if (launchIntent != null) {
            startActivity(launchIntent)
        } else {
            Toast.makeText(
                requireActivity(), "Application language will be changed after full application restart",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun attachClickToCopyText() {
        rootView.findViewById<CardView>(R.id.cvBtnAppInfo)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Guards against a click arriving after the fragment is detached, where
                    // activity would be null.
                    if (activity != null) {

                        val clipboard =
                            activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                        // A null result skips the copy and falls through to the generic error
                        // toast.
                        val appInfo = OthersHelpers.getAppInfo()
                        if (appInfo != null) {
                            val clip = ClipData.newPlainText("text", appInfo)
                            clipboard.setPrimaryClip(clip)

                            Toast.makeText(
                                requireActivity(),
                                getString(R.string.text_app_info_completely_copied),
                                Toast.LENGTH_SHORT
                            ).show()

                            // Returning here keeps the error toast below from also showing after a
                            // successful copy.
                            return
                        }

                        Toast.makeText(
                            requireActivity(),
                            getString(R.string.something_wrong),
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                }
            })
    }

}
