/*
 * Gathers the fields of a new task on one screen and hands them to a shared view model, which
 * builds and saves the task. Click listeners open selectors, date and time dialogs and the place
 * picker, and each choice goes to both a label and the view model's add-task item; text watchers
 * copy the title, comment and invoice number on every edit. onCreate wires navigation, listeners
 * and observers before asking the view model to load devices and priorities, so the handlers that
 * depend on those lists exist when the lists arrive. When the view model publishes a saved
 * TaskData, the activity returns it as JSON to its caller and finishes; an error message brings
 * the save button back instead.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.addTask

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksSharedViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.placePicker.PlacePickerActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.placePicker.PlacePickerData
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskStatus
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_add_task.*
import org.jetbrains.anko.selector
import org.jetbrains.anko.startActivityForResult
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AddTaskActivity : AppCompatActivity() {
    companion object {
        /**
         * These four codes only tell setDate which time field to fill; showDateTimePicker passes
         * them through unchanged, so only their being distinct matters.
         */
        const val PICKUP_FROM_TIME = -44
        const val PICKUP_TO_TIME = -2
        const val DELIVER_FROM_TIME = 1
        const val DELIVER_TO_TIME = 2


        /**
         * Request codes that tell onActivityResult which address a place picker result belongs to.
         */
        const val REQUEST_PICKUP_ADDRESS = 91
        const val REQUEST_DELIVERY_ADDRESS = 92

        /**
         * Extra key under which the saved task is returned to the caller as a JSON string.
         */
        const val DATA_OBJECT = "data_object_save"

    }

    /**
     * Only dateFormatFull is used here; it writes the times sent to the server, so its digits
     * are fixed to Locale.US whatever the device locale.
     */
    private val dateFormatFull = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    private val dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val dateFormatTime = SimpleDateFormat("HH:mm", Locale.getDefault())


    /**
     * Scoped to this activity and created on first access, which is the first call in
     * setObservers.
     */
    internal val viewModel: TasksSharedViewModel by lazy {
        ViewModelProviders.of(this).get(TasksSharedViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_task)
        setNavigation()
        setListeners()
        setObservers()

        // The device and priority buttons get their click handlers inside the observers, so they
        // do nothing until these loads deliver a list.
        getDataForEditing()


    }


    private fun setObservers() {
        // Each new list replaces the button's click listener, so the selector always shows the
        // latest devices; a null list leaves names null and a click then shows nothing.
        viewModel.observeDevicesList().observe(this, Observer<List<Device>> { list ->
            val names: List<String>? = list?.map { it.name!! }

            cvBtnDevices.setOnClickListener {
                names?.let {
                    // The selector index follows the order of names, which was mapped from list,
                    // so list[i] is the chosen device.
                    selector("Devices", it) { dialogInterface, i ->
                        list[i].let {


                            tvSelectedDeviceValue.setText(it.name)
                            viewModel.getAddTaskItem().setDevice_id(it.id.toString())
                        }


                    }
                }

            }
        })

        // Shows the save button again, which setNavigation hides on save, so the user can retry
        // after a failure.
        viewModel.observeErrorMessage().observe(this, Observer<String> { error ->
            fabSave.show()
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show()
        })

        // Unlike the device list, the titles are mapped again on every click from the list this
        // observer last received.
        viewModel.observeTaskPriorities().observe(this, Observer<List<TaskStatus>> { list ->
            cvBtnTaskPriority.setOnClickListener {
                val titles: List<String>? = list?.map { it.title }

                titles?.let {
                    selector("Priorities", it) { dialogInterface, i ->
                        list[i].let {


                            tvSelectedTaskPriorityValue.setText(it.title)
                            viewModel.getAddTaskItem().setPriority(it.id.toString())
                        }


                    }
                }
            }
        })

        // The result is put on the activity's own launching intent, with the task serialized under
        // DATA_OBJECT, before the activity closes.
        viewModel.observeSaveObject().observe(this, Observer<TaskData> { taskData ->
            setResult(RESULT_OK, getIntent().let {
                it.putExtra(DATA_OBJECT,  Gson().toJson(taskData))
                it
            })
            this.finish()
        })


    }


    private fun getDataForEditing() {
        viewModel.getDevicesList()
        viewModel.getTaskPriorities()
    }

    private fun setListeners() {
        cvBtnTaskPickFromTime.setOnClickListener {
            showDateTimePicker(PICKUP_FROM_TIME)
        }
        cvBtnTaskPickToTime.setOnClickListener {
            showDateTimePicker(PICKUP_TO_TIME)
        }
        cvBtnTaskDeliverFromTime.setOnClickListener {
            showDateTimePicker(DELIVER_FROM_TIME)
        }
        cvBtnTaskDeliverToTime.setOnClickListener {
            showDateTimePicker(DELIVER_TO_TIME)
        }

        // Both address buttons open the same picker and differ only in request code; the delivery
        // button uses Anko's reified form of the same call.
        cvBtnTaskPickupAddress.setOnClickListener {
            val intent: Intent = Intent(this,PlacePickerActivity::class.java)
            startActivityForResult(
                intent,
                REQUEST_PICKUP_ADDRESS
            )
        }

        cvBtnTaskDeliveryAddress.setOnClickListener {
            startActivityForResult<PlacePickerActivity>(REQUEST_DELIVERY_ADDRESS)
        }

        etTaskComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // onTextChanged passes the whole current text, so the item always holds the latest
                // value rather than a delta; a null sequence is skipped.
                s?.let { viewModel.getAddTaskItem().setComment(it.toString()) }

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        etTaskInvoiceNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let { viewModel.getAddTaskItem().setInvoice_number(it.toString()) }

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        etTaskTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let { viewModel.getAddTaskItem().setTitle(it.toString()) }

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick falls through here and leaves the label and the item
        // unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_PICKUP_ADDRESS -> {
                    // The place comes back as a JSON string that is parsed into PlacePickerData.
                    val extra = data?.getStringExtra(PlacePickerActivity.KEY_PLACE_INFO)
                    extra?.let {
                        Log.e("data", it)
                        val gson = Gson()
                        val placePickerData = gson.fromJson(extra, PlacePickerData::class.java)

                        tvSelectedPickUpAddressValue.text = placePickerData?.getAddress()

                        viewModel.getAddTaskItem().setPickup_address(placePickerData.getAddress())
                        // Coordinates are stored as strings; if getLatLng() is null, the safe call
                        // yields null and toString turns it into the text "null".
                        viewModel.getAddTaskItem().pickup_address_lat =
                            placePickerData.getLatLng()?.latitude.toString()
                        viewModel.getAddTaskItem().pickup_address_lng =
                            placePickerData.getLatLng()?.longitude.toString()

                    }

                }

                REQUEST_DELIVERY_ADDRESS -> {
                    // Both address requests read the same KEY_PLACE_INFO extra, so the delivery
                    // result depends on the place picker writing under that key for either
                    // request.
                    val extra = data?.getStringExtra(PlacePickerActivity.KEY_PLACE_INFO)
                    extra?.let {
                        Log.e("data", it)
                        val gson = Gson()
                        val placePickerData = gson.fromJson(extra, PlacePickerData::class.java)

                        tvSelectedDeliveryAddressValue.text = placePickerData.getAddress()

                        viewModel.getAddTaskItem()
                            .setDelivery_address(placePickerData.getAddress())
                        viewModel.getAddTaskItem().delivery_address_lat =
                            placePickerData.getLatLng()?.latitude.toString()
                        viewModel.getAddTaskItem().delivery_address_lng =
                            placePickerData.getLatLng()?.longitude.toString()

                    }

                }
            }
        }

    }


    private fun setNavigation() {
        fabClose.setOnClickListener {
            this.finish()
        }
        // The button stays hidden until the view model answers: an error shows it again and a
        // successful save finishes the activity.
        fabSave.setOnClickListener {

            fabSave.hide()
            viewModel.saveTask()
        }

    }

    /**
     * Opens a date dialog first and, once a date is set, a 24-hour time dialog; both start at the
     * current moment, and only after the time is set are the combined fields written and passed to
     * setDate.
     */
    private fun showDateTimePicker(type: Int) {

        // One Calendar is captured by both listeners and overwritten field by field; its seconds
        // keep the value from when the dialog opened, but the minute-precision format ignores
        // them.
        val now = Calendar.getInstance(Locale.getDefault())
        val dateDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener() { _, year: Int, monthOfYear: Int, dayOfMonth: Int ->

                val timeDialog = TimePickerDialog(
                    this,
                    TimePickerDialog.OnTimeSetListener() { _, hourOfDay: Int, minute: Int ->
                        now.set(Calendar.YEAR, year)
                        now.set(Calendar.MONTH, monthOfYear)
                        now.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        now.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        now.set(Calendar.MINUTE, minute)

                        setDate(type, now)
                    },
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    true
                )
                timeDialog.show()
            },
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH)
        )
        // Earlier days cannot be picked, but only the date is bounded; the time dialog accepts any
        // hour and minute.
        dateDialog.datePicker.minDate = now.timeInMillis
        dateDialog.show()


    }

    /**
     * Formats the chosen moment as year-month-day hours:minutes, for example 14 hours and 7
     * minutes ends in "14:07", then writes that same text to the label and the item field selected
     * by type; an unknown type changes nothing.
     */
    internal fun setDate(type: Int, calendar: Calendar) {
        val format = dateFormatFull.format(calendar.time)


        when (type) {
            PICKUP_FROM_TIME -> {
                tvPickFromTimeValue.text = format
                viewModel.getAddTaskItem().setPickup_time_from(format)
            }
            PICKUP_TO_TIME -> {
                tvPickToTimeValue.text = format
                viewModel.getAddTaskItem().setPickup_time_to(format)
            }
            DELIVER_FROM_TIME -> {
                tvDeliverFromTimeValue.text = format
                viewModel.getAddTaskItem().setDelivery_time_from(format)
            }
            DELIVER_TO_TIME -> {
                tvDeliverToTimeValue.text = format
                viewModel.getAddTaskItem().setDelivery_time_to(format)
            }

        }

    }
}
