/*
 * Lets the user choose a device and a from/to date-time range, then opens HistoryDetailsActivity
 * with that choice as JSON. Devices are read from the local database on a background thread and
 * offered in a searchable dialog. The device pick and every date pick write into the one shared
 * DeviceHistoryData, with dates going through setDate. The search button sends that object only
 * once a device id above zero has been stored.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsActivity
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.history.SearchModel
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat
import ir.mirrajabi.searchdialog.core.SearchResultListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class HistorySelectActivity : BaseActivity() {

    /**
     * The full pattern is only for display; the stored values use the separate date and time
     * patterns, so 23:59 is kept as "23:59".
     */
    private val dateFormatFull = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private val dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val dateFormatTime = SimpleDateFormat("HH:mm", Locale.getDefault())

    val appDatabase by lazy { AppDatabase.getDatabase(this) }

    /**
     * Starts with device_id 0 and empty strings, which is what makes the search button refuse to
     * proceed until a device is chosen.
     */
    private val finalSearchObject = DeviceHistoryData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_select)

        prepareDevicesSelect()
        setNavigation()
        presetDate()
    }

    private fun prepareDevicesSelect() {

        // The database query runs off the main thread, and the dialog is wired back on the UI
        // thread.
        doAsync {
            val devices = appDatabase.devicesDao().getAllIndividualDevices()
            uiThread {
                prepareDeviceSelector(devices)
            }
        }
    }

    /**
     * The click listener is attached only here, after the query returns, so the select-device card
     * gets its handler only once the list is ready; an empty list opens a dialog with no entries.
     */
    fun prepareDeviceSelector(devices: List<Device>) {

        var list: ArrayList<SearchModel> = arrayListOf()

        devices.forEach {
            list.add(SearchModel(it))
        }

        findViewById<CardView>(R.id.cvBtnSelectDevice).setOnClickListener {
            SimpleSearchDialogCompat<SearchModel>(
                this,
                getString(R.string.devices),
                getString(R.string.device_name),
                null,
                list,
                SearchResultListener { dialog, item, position ->
                    setSelectedDevice(item.device)
                    dialog.dismiss()
                }
            ).show()
        }
    }

    /**
     * Stores the id without checking it, so the positive-id test happens later, at search time.
     */
    fun setSelectedDevice(device: Device){
        findViewById<FloatingActionButton>(R.id.fabSearch).show()
        finalSearchObject.device_id = device.id

        findViewById<TextView>(R.id.tvSelectedDeviceName).text = device.name
    }

    /**
     * One calendar is reused for both ends, giving today from 00:00 to 23:59 in local time;
     * seconds are left as they were, but the formats drop them.
     */
    private fun presetDate(){
        val calendar = Calendar.getInstance()

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        setDate(FROM_DATE, calendar)

        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        setDate(TO_DATE, calendar)

        setDatePickListeners()
    }

    private fun setDatePickListeners() {
        findViewById<CardView>(R.id.cvBtnSelectDateFrom).setOnClickListener {
            showDateTimePicker(FROM_DATE)
        }

        findViewById<CardView>(R.id.cvBtnSelectDateTo).setOnClickListener{
            showDateTimePicker(TO_DATE)
        }
    }

    /**
     * The calendar starts at the current moment, so both pickers open on today and the current
     * hour and minute; the time picker uses 24-hour mode.
     */
    private fun showDateTimePicker(type: Int){
        var calendar = Calendar.getInstance(Locale.getDefault())

        var dpd = DatePickerDialog(this, { view, year, monthOfYear, dayOfMonth ->

            TimePickerDialog(
                this,
                TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, monthOfYear)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calendar.set(Calendar.MINUTE, minute)

                    setDate(type, calendar)
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true
            ).show()
        }, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // Only dates between now and 30 days back can be picked
        dpd.datePicker.maxDate = calendar.timeInMillis
        // The L makes the product a Long: 30 days is 2,592,000,000 ms, which is more than Int can
        // hold (2,147,483,647).
        dpd.datePicker.minDate = calendar.timeInMillis - 30L * 24 * 60 * 60 * 1000

        dpd.show()
    }

    /**
     * Any type other than FROM_DATE or TO_DATE changes nothing.
     */
    fun setDate(type: Int, calendar: Calendar){
        val dateString = dateFormatDate.format(calendar.time)
        val timeString = dateFormatTime.format(calendar.time)

        when (type) {
            FROM_DATE -> {
                finalSearchObject.from_date = dateString
                finalSearchObject.from_time = timeString
                findViewById<TextView>(R.id.tvSelectedDateFromValue).text =
                    dateFormatFull.format(calendar.time)
            }
            TO_DATE -> {
                finalSearchObject.to_date = dateString
                finalSearchObject.to_time = timeString
                findViewById<TextView>(R.id.tvSelectedDateToValue).text =
                    dateFormatFull.format(calendar.time)
            }
        }
    }

    private fun setNavigation() {
        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            finish()
        }

        findViewById<FloatingActionButton>(R.id.fabSearch).setOnClickListener {
            // Gson uses the property names as JSON keys, so renaming DeviceHistoryData fields
            // changes what the details screen receives.
            val data = Gson().toJson(finalSearchObject)

            // A device_id of 0 means no device was chosen.
            if (finalSearchObject.device_id > 0) {
                startActivity<HistoryDetailsActivity>("data" to data)
            } else {
                Toast.makeText(this, "Device not selected!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        /**
         * Only needs to differ from FROM_DATE, since setDate tells the two ends apart by this
         * value.
         */
        const val TO_DATE = 1
        const val FROM_DATE = 2
    }

    class DeviceHistoryData {
        var device_id: Int = 0
        var from_date: String = ""
        var to_date: String = ""
        var from_time: String = ""
        var to_time: String = ""
    }
}
