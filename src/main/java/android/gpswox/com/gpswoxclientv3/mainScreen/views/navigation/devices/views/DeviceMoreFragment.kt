/*
 * Shows a bottom sheet of actions for one device, which arrives as a Gson JSON string under the
 * "device" argument and is parsed while the view is created. Once parsing succeeds, the title is
 * set and the buttons are wired: show on map through the activity-scoped shared view model, three
 * history ranges, GPRS commands, and edit. Each history button turns its range into from/to date
 * and time strings, serializes them and opens the history details screen. The click handlers use
 * sharedViewModel, which is assigned in onActivityCreated; that callback runs after onCreateView,
 * before any click can happen.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.views

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.viewmodels.DeviceMoreViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.uiThread

/**
 * The device and both view models are lateinit, so each one must be set before a click handler
 * reads it.
 */
class DeviceMoreFragment : BottomSheetDialogFragment() {

    private lateinit var viewModel : DeviceMoreViewModel
    private lateinit var rootView : View
    private lateinit var device: Device
    private lateinit var sharedViewModel: MainFragmentsSharedViewModel

    private val dateFormatTime: SimpleDateFormat
    private val dateFormatDate: SimpleDateFormat

    companion object {
        private const val TODAY_HISTORY = "today_history"
        private const val YESTERDAY_HISTORY = "yesterday_history"
        private const val WEEK_HISTORY = "week_history"
        /**
         * The caller passes the device already serialized as JSON, and validateArguments reads it
         * back from the same "device" key.
         */
        fun newInstance(devInfo: String): DeviceMoreFragment {

            var fragment = DeviceMoreFragment()
            var args = Bundle()
            args.putString("device", devInfo)

            fragment.arguments = args
            return fragment

        }
    }

    /**
     * Both formatters use the default locale and 24-hour time, so a moment at 2:05 PM formats its
     * time part as "14:05".
     */
    init {
        dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateFormatTime = SimpleDateFormat("HH:mm", Locale.getDefault())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(DeviceMoreViewModel::class.java)

        //get a reference to the activities viewModel, so we can interact with the current map from the bottom sheet.
        sharedViewModel = ViewModelProviders.of(activity!!).get(MainFragmentsSharedViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.device_more_fragment, container, false)


        // On failure, device is never assigned and the buttons stay unwired; the inflated view is
        // still returned while the toast shows and the sheet dismisses.
        if (!validateArguments(arguments)) {
            handleError()
        } else {
            initTitle(device.name)
            initButtons()
        }

        return rootView
    }

    private fun initButtons() {
        // The device is set on the shared view model before the sheet closes, so the map side gets
        // the selection, and then the drawer is disabled.
        rootView.findViewById<TextView>(R.id.tvShowOnMap).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sharedViewModel.setSelectedDevice(device)
                dismiss()
                sharedViewModel.disableDrawer(true)
            }
        })

        rootView.findViewById<TextView>(R.id.tvTodayHistory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openHistory(TODAY_HISTORY)
            }

        })

        rootView.findViewById<TextView>(R.id.tvYesterdayHistory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openHistory(YESTERDAY_HISTORY)
            }
        })

        rootView.findViewById<TextView>(R.id.tvWeekHistory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openHistory(WEEK_HISTORY)
            }
        })

        rootView.findViewById<TextView>(R.id.tvSendCommand).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity<GprsCommandsActivity>("device_id_incoming" to device.id)
            }
        })

        rootView.findViewById<TextView>(R.id.tvEdit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The intent is built on the main thread, while the device JSON is produced in the
                // background and attached on the UI thread; context?. skips the launch if the
                // fragment has been detached by then.
                val intent = Intent(this@DeviceMoreFragment.context, AddEditObjectActivity::class.java)
                doAsync {
                    val gsonString = Gson().toJson(device)
                    uiThread {
                        intent.putExtra("edit_device_extra", gsonString)
                        context?.startActivity(intent)
                    }
                }
            }
        })
    }


    private fun openHistory(historyType: String) {
        //set default time to now, then deduct based on the history type

        val calendarTime = Calendar.getInstance()

        // Taking 14:35 as now, today starts at 00:35 minus the minutes, giving 00:00 on the same
        // day, yesterday starts at 14:35 one day back, and week starts at 14:35 seven days back.
        // Any other type leaves the start at now.
        when (historyType) {
            YESTERDAY_HISTORY -> {
                calendarTime.add(Calendar.DAY_OF_YEAR, -1)
            }

            TODAY_HISTORY -> {
                calendarTime.set(Calendar.HOUR_OF_DAY, 0);
                calendarTime.set(Calendar.MINUTE, 0);
            }

            WEEK_HISTORY -> {
                calendarTime.add(Calendar.DAY_OF_YEAR, -7)
            }
        }

        // The range is sent as separate date and time strings, so seconds and milliseconds left in
        // the calendar are dropped by the formatters.
        val historyData = HistorySelectActivity.DeviceHistoryData()

        //set from date/time
        val fromTime = calendarTime.time

        //set to date/time
        val currentTime = Calendar.getInstance()
        // The end of the range is a fresh reading of the clock, so it is never earlier than the
        // start.
        val toTime = currentTime.time

        historyData.device_id = device.id
        historyData.from_date = dateFormatDate.format(fromTime)
        historyData.from_time = dateFormatTime.format(fromTime)

        historyData.to_date = dateFormatDate.format(toTime)
        historyData.to_time = dateFormatTime.format(toTime)

        // The history screen receives the whole range as one JSON string under the "data" extra.
        val json = Gson().toJson(historyData)
        requireActivity().startActivity<HistoryDetailsActivity>("data" to json)
    }

    /**
     * Used both for bad arguments and for a device with no name, so the user sees one generic
     * message.
     */
    private fun handleError() {
        Toast.makeText(requireActivity(), "Error getting bundle", Toast.LENGTH_SHORT).show()
        dismiss()
    }

    /**
     * A null name dismisses the sheet, but onCreateView still goes on to initButtons afterwards.
     */
    private fun initTitle(title: String?) {
        if (title != null) {
            rootView.findViewById<TextView>(R.id.tvDeviceTitle).text = title
        } else {
            handleError()
        }
    }

    /*
    * validate the incoming arguments
    * */
    private fun validateArguments(arguments: Bundle?): Boolean {

        if (arguments == null) {
            Log.e("devBottom", "args null")
            return false
        }

        // A missing key and an empty string are rejected separately, and both logs use the
        // "devBottom" tag.
        if (arguments.getString("device") == null) {
            Log.e("devBottom", "args device was null")
            return false
        }

        val devInfo = arguments.getString("device")
        if (devInfo == null || devInfo == "") {
            Log.e("devBottom", "dev json was null")
            return false
        }
        //data was okay
        this.device = Gson().fromJson(devInfo, Device::class.java)
        return true
    }



}
