/*
 * A form for adding or editing a service, sharing its state with the host activity through
 * ServicesAddEditViewModel. On activity creation it requests creation data, registers observers,
 * fills the fields when the view model already holds existing data, and wires the last-service
 * date picker. Each validator emission checks the fields in a fixed order and either builds a
 * SaveServiceObject for sending or reports a global error. On stop, the current inputs are packed
 * into a Data draft and handed back to the view model. unitsOfExpirationByValue and
 * lastServiceString carry state between the observers, the listeners and these checks.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.fragments

import android.app.DatePickerDialog
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServicesAddEditViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.gpswox.com.gpswoxclientv3.models.services.Data
import android.gpswox.com.gpswoxclientv3.models.services.ExpirationByItem
import android.gpswox.com.gpswoxclientv3.models.services.SaveServiceObject
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_add_edit.*
import org.jetbrains.anko.selector

class AddEditServiceFragment : Fragment() {

    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance.
     * Being lazy, it is first resolved in onActivityCreated, when the activity is attached; with
     * no activity it throws.
     */
    private val sharedViewModel: ServicesAddEditViewModel by lazy {
        ViewModelProviders.of(activity ?: throw NullPointerException())
            .get(ServicesAddEditViewModel::class.java)
    }

    /**
     * Unit key sent as expirationBy. It is blank until existing data or the creation-data observer
     * sets it, and the validator rejects a blank value.
     */
    internal var unitsOfExpirationByValue = ""

    /**
     * Set by showNeededLayout: true for the "days" unit, false for any other.
     */
    var lastServiceIsDays = true
    /**
     * Starts as "0", so a new form passes the last-service check without a date being picked. It
     * is updated by the date picker and, when editing, by the text watcher on etLastService.
     */
    var lastServiceString = "0"

    companion object {
        const val STATUS_OK = "ok"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_edit, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The result is not read here but through the creation-data observer registered next.
        sharedViewModel.getServiceCreationData()
        setObservers()
        checkForChecklist()
        setListeners()

        cvBtnLastService.setOnClickListener {
            // The picker always opens on today's date, not on a date picked earlier.
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)

            val dpd = DatePickerDialog(
                requireContext(),
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    val format = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    // Calendar months are zero-based, so monthOfYear 2 is March and is formatted
                    // as "03" by the pattern.
                    val cal = Calendar.getInstance()
                    cal.set(year, monthOfYear, dayOfMonth)
                    // Display Selected date in TextView
                    val lastService = format.format(cal.time)
                    // Writes both the label and the text field, so onStop and saveAndSend read the
                    // picked date from etLastService.
                    setLastService(lastService)
                    // Set directly because a new form has no text watcher on etLastService.
                    lastServiceString = lastService
                }, year, month, day
            )
            dpd.show()
        }
    }

    override fun onStop() {
        super.onStop()

        // Blank numeric fields become 0 and a blank last service becomes "0", so the draft always
        // holds values of the types Data expects.
        val data = Data(
            name = etServiceName.text.toString(),
            email = etEmail.text.toString(),
            description = etDescription.text.toString(),
            interval = if (etInterval.text.toString().isBlank()) 0
            else etInterval.text.toString().toInt(),
            expirationBy = unitsOfExpirationByValue,
            lastService = if (etLastService.text.toString().isBlank()) "0"
            else etLastService.text.toString(),
            triggerEventLeft = if (etWhenLeftTriggerEvent.text.toString().isBlank()) 0
            else etWhenLeftTriggerEvent.text.toString().toInt(),
            renewAfterExpiration = cbRenewAfterExpiration.isChecked
        )

        // Stored in the activity-scoped view model, so the draft outlives this fragment's view.
        sharedViewModel.setDataBeforeNavigating(data)
    }

    private fun setObservers() {

        // The emitted value is ignored. Checks run in order and the first failure wins. For
        // example, with a valid email, a name, a unit, interval "100" and trigger "200", the check
        // 100 < 200 picks trigger_event_when_left_be_lesser.
        sharedViewModel.observeValidator().observe(viewLifecycleOwner, Observer {

            val status =
                if (!isEmailValid(etEmail.text.toString())) getString(R.string.invalidEmail)
                else if (etServiceName.text.toString().isBlank()) getString(R.string.nameMustBeSet)
                else if (unitsOfExpirationByValue.isBlank())
                    getString(R.string.expiration_by_must_be_set)
                else if (lastServiceString.isBlank())
                    getString(R.string.last_service_not_filed)
                else if (etInterval.text.toString().isBlank())
                    getString(R.string.interval_must_be_set)
                else if (etWhenLeftTriggerEvent.text.toString().isBlank())
                    getString(R.string.triger_when_left)
                else if (etInterval.text.toString().toInt() <
                    etWhenLeftTriggerEvent.text.toString().toInt()
                )
                    getString(R.string.trigger_event_when_left_be_lesser)
                else STATUS_OK

            // Only STATUS_OK leads to sending; any other status goes to the view model as a global
            // error.
            if (status == STATUS_OK) saveAndSend()
            else sharedViewModel.setGlobalError(status)
        })

        // The unit list and the click listener are rebuilt on every emission. setOnClickListener
        // replaces the previous listener, so repeated emissions do not stack handlers.
        sharedViewModel.observeServiceCreationData().observe(viewLifecycleOwner, Observer { creationData ->

            val unitsList = arrayListOf(
                ExpirationByItem(creationData.expirationBy.days, "days"),
                ExpirationByItem(creationData.expirationBy.engineHours, "engine_hours"),
                ExpirationByItem(creationData.expirationBy.odometer, "odometer")
            )

            val currentUnit = unitsList.firstOrNull {
                it.value == unitsOfExpirationByValue
            }

            // An existing service's unit (set in prepareExistingData) is matched by its value and
            // its title shown. If nothing matches, the value falls back to "days" (the first item),
            // the same as a new form.
            unitsOfExpirationByValue = currentUnit?.value ?: "days"
            tvUnitsOfExpirationByValue.text = (currentUnit ?: unitsList[0]).title

            cvBtnExpirationBy.setOnClickListener {
                requireActivity().selector(
                    getString(R.string.expiration_by),
                    unitsList.map { it.title })
                { _, index ->

                    unitsOfExpirationByValue = unitsList[index].value
                    setExpirationBy(unitsList[index].title)
                    // Switches between the date button and the typed last-service input for the
                    // chosen unit.
                    showNeededLayout(unitsList[index])
                }
            }

            tvCurrentOdometerValue.text = creationData.odometerValue
            tvCurrentEngineHoursValue.text = creationData.engineHoursValue
        })
    }

    /**
     * "days" shows the date-picker button and hides the typed input. Any other value does the
     * reverse and clears lastServiceIsDays.
     */
    internal fun showNeededLayout(expirationByItem: ExpirationByItem) {
        when (expirationByItem.value) {

            "days" -> {
                lastServiceIsDays = true
                containerInputLastService.setGone()
                cvBtnLastService.setVisible()
            }

            else -> {
                lastServiceIsDays = false
                containerInputLastService.setVisible()
                cvBtnLastService.setGone()
            }
        }
    }

    private fun setListeners() {

    }

    private fun saveAndSend() {

        // A blank name stops here with the same error the validator gives.
        if (etServiceName.text.toString().isBlank()) {
            sharedViewModel.setGlobalError(getString(R.string.nameMustBeSet))
            return
        }

        // Unlike the Data draft in onStop, the numbers are sent as strings and the renew flag as 1
        // or 0. Blank fields default to "0".
        val data = SaveServiceObject(
            name = etServiceName.text.toString(),
            email = etEmail.text.toString(),
            description = etDescription.text.toString(),
            interval = if (etInterval.text.toString().isBlank()) "0"
            else etInterval.text.toString(),
            expirationBy = unitsOfExpirationByValue,
            lastService = if (etLastService.text.toString().isBlank()) "0"
            else etLastService.text.toString(),
            triggerEventLeft = if (etWhenLeftTriggerEvent.text.toString().isBlank()) "0"
            else etWhenLeftTriggerEvent.text.toString(),
            renewAfterExpiration = if (cbRenewAfterExpiration.isChecked) 1 else 0
        )

        sharedViewModel.saveAndSend(data)
    }

    private fun checkForChecklist() {

        // Reads the current value once, without observing. Null means a new service.
        val existingData: Data? = sharedViewModel.observeExistingData().value

        if (existingData != null) prepareExistingData(existingData)
        else prepareAsNew()
    }

    private fun prepareAsNew() {

    }

    private fun prepareExistingData(existingData: Data) {

        setName(existingData.name)
        // Set before the creation-data observer runs, so the observer can match it to a unit and
        // show that unit's title.
        unitsOfExpirationByValue = existingData.expirationBy
        setExpirationBy(existingData.expirationBy)
        setInterval(existingData.interval)
        setLastService(existingData.lastService)
        setDescription(existingData.description)
        setTriggerWhenLeft(existingData.triggerEventLeft)
        setEmail(existingData.email)
        setRenewAfterExpires(existingData.renewAfterExpiration)

        // Attached only when editing, and after setLastService, so the initial text does not reach
        // lastServiceString. It changes only when the user edits the field.
        etLastService.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                lastServiceString = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun setRenewAfterExpires(renewAfterExpiration: Boolean) {
        cbRenewAfterExpiration.isChecked = renewAfterExpiration
    }

    private fun setEmail(email: String) {
        etEmail.setText(email)
    }

    private fun setTriggerWhenLeft(triggerEventLeft: Int) {
        etWhenLeftTriggerEvent.setText(triggerEventLeft.toString())
    }

    private fun setDescription(description: String) {
        etDescription.setText(description)
    }

    /**
     * tvLastService shows the date on the button. etLastService is the field read when saving or
     * leaving.
     */
    internal fun setLastService(lastService: String) {
        tvLastService.text = lastService
        etLastService.setText(lastService)
    }

    private fun setInterval(interval: Int) {
        etInterval.setText(interval.toString())
    }

    /**
     * Uses the same visibility rule as showNeededLayout for the same key, but leaves
     * lastServiceIsDays unchanged.
     */
    internal fun setExpirationBy(expirationBy: String) {
        if (expirationBy == "days") {
            cvBtnLastService.setVisible()
            containerInputLastService.setGone()
        } else {
            cvBtnLastService.setGone()
            containerInputLastService.setVisible()
        }

        // Shown until the creation data brings the unit's title.
        tvUnitsOfExpirationByValue.text = expirationBy.capitalize()
    }

    private fun setName(name: String) {
        etServiceName.setText(name)
    }
}
