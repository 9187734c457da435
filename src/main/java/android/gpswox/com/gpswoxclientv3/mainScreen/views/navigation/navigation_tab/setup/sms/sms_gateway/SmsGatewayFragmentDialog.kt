/*
 * Lets the user choose an SMS gateway request method from options supplied through the shared view
 * model, shows a form for that method and writes what is entered into the shared save object. Each
 * emission of the gateway data builds one radio button per method and wires the close button, and
 * a method restored from the save object is opened at once. Choosing a method calls
 * onTypeSelected, which clears the dynamic container, inflates that method's form and rebinds the
 * save button. Every save path ends in saveSelectedType, which records the enable flag and method
 * and dismisses. All state lives in sharedViewModel.setupSaveObject, which is scoped to the
 * activity and so shared with the other setup screens.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.sms.sms_gateway

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.SetupSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.RequestMethodSelect
import android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data.SmsGatewayData
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

import org.jetbrains.anko.selector

/**
 * Dialog fragment responsible for showing settings overlay for current sms gateway type
 */
class SmsGatewayFragmentDialog : DialogFragment() {

    /**
     * Scoped to the hosting activity, so this dialog and the other setup fragments of that
     * activity get the same instance and the same save object. It is first read in
     * onActivityCreated; before the fragment is attached, activity!! would throw.
     */
    private val sharedViewModel: SetupSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(SetupSharedViewModel::class.java)
    }

    /**
     * Assigned in onCreateView and used by every helper, so none of them may run before the view
     * exists; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    companion object {
        /**
         * Takes no arguments because every value the dialog shows comes from the shared view
         * model.
         */
        fun newInstance() = SmsGatewayFragmentDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When there is no dialog window yet, the ?. chain skips this and the view is still
        // inflated normally.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimations

        rootView = inflater.inflate(R.layout.fragment_smsgateway_dialog, container, false)

        return rootView
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // MATCH_PARENT on both axes, together with FullScreenDialogStyle from getTheme, makes
            // the dialog fill the screen; it is set after super.onStart so the window is in place.
            dialog!!.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tied to viewLifecycleOwner, so the observer stops when the dialog's view is destroyed
        // and is not called into a dead rootView.
        sharedViewModel.observeSmsGatewayData().observe(viewLifecycleOwner, Observer {
            //populate selection types with data
            setupSelectionTypes(it)
            // The close listener is wired inside the observer, so the close button does nothing
            // here until the first gateway data arrives.
            setupNavigationListener()
        })
    }

    private fun setupNavigationListener() {
        rootView.findViewById<FloatingActionButton>(R.id.fabCloseSmsGatewayDialog).setOnClickListener {
            dismiss()
        }
    }

    private fun setupSelectionTypes(smsGatewayData: SmsGatewayData) {

        rootView.findViewById<FloatingActionButton>(R.id.fabSmsGatewaySave).show()
        // Any sms_gateway value other than 1 leaves the enable box unchecked; a restored method
        // below can still check it.
        rootView.findViewById<CheckBox>(R.id.cbEnableSmsGateway).isChecked = sharedViewModel.setupSaveObject.sms_gateway == 1

        smsGatewayData.requestMethodSelect.forEach {
            val button = RadioButton(context)
            button.text = it.title
            // A generated id is unique among views, so RadioGroup.check can tell the dynamic
            // buttons apart.
            button.id = View.generateViewId()
            // context!! throws if the fragment is detached when data arrives.
            button.buttonTintList = ContextCompat.getColorStateList(context!!, R.color.primary)
            val requestMethod = sharedViewModel.setupSaveObject.request_method

            // Reopens the previously saved method: with request_method "get", the option whose id
            // is "get" is checked, the enable box is ticked and its form is built with prefilled
            // values. An empty request_method, written when gateways were disabled, matches no
            // option.
            if (requestMethod != null && requestMethod == it.id) {
                val box = rootView.findViewById<CheckBox>(R.id.cbEnableSmsGateway)
                box.isChecked = true
                button.isChecked = true
                onTypeSelected(it, smsGatewayData)
            }

            // Each click rebuilds the form through onTypeSelected, so text typed into another
            // method's form and not yet saved is discarded when switching methods.
            button.setOnClickListener { _ ->
                rootView.findViewById<RadioGroup>(R.id.rbGroupSmsGateway).clearCheck()
                rootView.findViewById<RadioGroup>(R.id.rbGroupSmsGateway).check(button.id)

                onTypeSelected(it, smsGatewayData)
            }

            rootView.findViewById<RadioGroup>(R.id.rbGroupSmsGateway).addView(button)
        }
    }

    /**
     * removeAllViews keeps a single form in the container. Each branch replaces the save button's
     * click listener, so saving always acts on the last method chosen. "server" needs no fields
     * and only records the method. An id outside these five leaves the container empty and the
     * save button's earlier listener in place.
     */
    internal fun onTypeSelected(type: RequestMethodSelect, smsGatewayData: SmsGatewayData) {
        rootView.findViewById<LinearLayout>(R.id.llSmsGatewayDynamicContainer).removeAllViews()
        when (type.id) {
            "plivo" -> {
                showPlivoLayout(smsGatewayData)
            }
            "get" -> {
                showGetLayout(smsGatewayData)
            }
            "post" -> {
                showPostContainer(smsGatewayData)
            }
            "server" -> {
                rootView.findViewById<FloatingActionButton>(R.id.fabSmsGatewaySave).setOnClickListener {
                    saveSelectedType("server")
                }
            }
            "app" -> {
                showSmsGatewayAppSection(smsGatewayData)
            }
        }
    }

    /**
     * The enable box is stored as sms_gateway 1/0 and overrides the chosen method: when it is
     * unchecked, request_method is stored as an empty string, so no method matches on the next
     * open, while any fields already written by the caller stay in the save object.
     */
    private fun saveSelectedType(method: String) {
        val box = rootView.findViewById<CheckBox>(R.id.cbEnableSmsGateway)
        sharedViewModel.setupSaveObject.sms_gateway = if (box.isChecked) 1 else 0
        if (!box.isChecked) {
            sharedViewModel.setupSaveObject.request_method = ""
        } else {
            sharedViewModel.setupSaveObject.request_method = method
        }
        // Only the in-memory save object is changed here; nothing in this dialog sends it
        // anywhere.
        dismiss()
    }

    /**
     * Builds the POST form in three sections: an encoding picker, optional basic auth and URL plus
     * headers. It is the GET form with the encoding picker added.
     */
    private fun showPostContainer(smsGatewayData: SmsGatewayData) {
        // attachToRoot is false, so the container's layout params are used but the views are added
        // explicitly further down, in the order encoding, auth, inputs.
        val encodingContainer = layoutInflater.inflate(
                R.layout.sms_gateway_encoding_include,
                rootView.findViewById(R.id.llSmsGatewayDynamicContainer),
                false
        )

        encodingContainer.findViewById<CardView>(R.id.cvBtnEncodingSelect).setOnClickListener {
            val encoding = smsGatewayData.encodingSelect
            val titles = encoding.map { it.title }
            // The selector reports the tapped index, which maps back into the same encodingSelect
            // list. The chosen id is written to the save object at once rather than on save, so it
            // stays set even if the dialog is closed without saving.
            requireActivity().selector(getString(R.string.encoding), titles, { _, number ->
                encodingContainer.findViewById<TextView>(R.id.tvSelectedText).text = encoding[number].title
                sharedViewModel.setupSaveObject.encoding = encoding[number].id.toString()
                Toast.makeText(requireActivity(), encoding[number].id, Toast.LENGTH_SHORT).show()
            })
        }

        //auth section
        val authSection = layoutInflater.inflate(
                R.layout.sms_gateway_auth_include,
                rootView.findViewById(R.id.llSmsGatewayDynamicContainer),
                false
        )

        // Unchecking only hides the auth fields; the save listener still copies whatever text they
        // hold.
        authSection.findViewById<CheckBox>(R.id.cbEnableAuth).setOnCheckedChangeListener { _, isChecked ->
            authSection.findViewById<LinearLayout>(R.id.llAuthFieldsContainer).visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        val inputData = layoutInflater.inflate(
                R.layout.sms_gateway_get_set_main_include,
                rootView.findViewById(R.id.llSmsGatewayDynamicContainer),
                false
        )

        //populate
        val savedData = sharedViewModel.setupSaveObject

        // Prefill order: saved credentials first, used only when both are non-empty; otherwise
        // server defaults when both are non-empty. For example, a saved username "a" with an empty
        // password falls through to the server values.
        if (savedData.username != null && savedData.username != "" && savedData.password != null && savedData.password != "") {
            authSection.findViewById<CheckBox>(R.id.cbEnableAuth).isChecked = true
            authSection.findViewById<LinearLayout>(R.id.llAuthFieldsContainer).visibility = View.VISIBLE
            authSection.findViewById<TextInputEditText>(R.id.etAuthUsername).setText(savedData.username)
            authSection.findViewById<TextInputEditText>(R.id.etAuthPassword).setText(savedData.password)
        } else if (smsGatewayData.smsGatewayParams.username != "" && smsGatewayData.smsGatewayParams.password != "") {
            authSection.findViewById<CheckBox>(R.id.cbEnableAuth).isChecked = true
            authSection.findViewById<LinearLayout>(R.id.llAuthFieldsContainer).visibility = View.VISIBLE
            authSection.findViewById<TextInputEditText>(R.id.etAuthUsername).setText(smsGatewayData.smsGatewayParams.username)
            authSection.findViewById<TextInputEditText>(R.id.etAuthPassword).setText(smsGatewayData.smsGatewayParams.password)
        }

        // Saved values win whenever both are non-null, even when they are empty strings. If the
        // saved URL and headers are both "", the fields stay empty and the server URL is ignored.
        // The server values are used only when their headers are non-null and the URL is
        // non-empty.
        if (savedData.customHeaders != null && savedData.sms_gateway_url != null) {
            inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayHeaders).setText(savedData.customHeaders)
            inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayUrl).setText(savedData.sms_gateway_url)
        } else if (smsGatewayData.smsGatewayParams.customHeaders != null && smsGatewayData.smsGatewayUrl != "") {
            inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayHeaders).setText(smsGatewayData.smsGatewayParams.customHeaders)
            inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayUrl).setText(smsGatewayData.smsGatewayUrl)
        }

        //add views
        rootView.findViewById<LinearLayout>(R.id.llSmsGatewayDynamicContainer).addView(encodingContainer)
        rootView.findViewById<LinearLayout>(R.id.llSmsGatewayDynamicContainer).addView(authSection)
        rootView.findViewById<LinearLayout>(R.id.llSmsGatewayDynamicContainer).addView(inputData)

        // All four fields are copied exactly as typed, empty strings included, so saving with the
        // auth box unchecked still stores any text left in the hidden fields.
        rootView.findViewById<FloatingActionButton>(R.id.fabSmsGatewaySave).setOnClickListener {
            sharedViewModel.setupSaveObject.username = authSection.findViewById<TextInputEditText>(R.id.etAuthUsername).text.toString()
            sharedViewModel.setupSaveObject.password = authSection.findViewById<TextInputEditText>(R.id.etAuthPassword).text.toString()
            sharedViewModel.setupSaveObject.customHeaders = inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayHeaders).text.toString()
            sharedViewModel.setupSaveObject.sms_gateway_url = inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayUrl).text.toString()
            saveSelectedType("post")
        }
    }

    /**
     * Same auth and URL/headers sections and the same prefill rules as the POST form, without the
     * encoding picker.
     */
    private fun showGetLayout(smsGatewayData: SmsGatewayData) {

        //auth section
        val authSection = layoutInflater.inflate(
                R.layout.sms_gateway_auth_include,
                rootView.findViewById(R.id.llSmsGatewayDynamicContainer),
                false
        )

        authSection.findViewById<CheckBox>(R.id.cbEnableAuth).setOnCheckedChangeListener { _, isChecked ->
            authSection.findViewById<LinearLayout>(R.id.llAuthFieldsContainer).visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        val inputData = layoutInflater.inflate(
                R.layout.sms_gateway_get_set_main_include,
                rootView.findViewById(R.id.llSmsGatewayDynamicContainer),
                false
        )

        //populate
        val savedData = sharedViewModel.setupSaveObject

        // Saved credentials take precedence over server defaults, and each pair is used only when
        // both parts are non-empty.
        if (savedData.username != null && savedData.username != "" && savedData.password != null && savedData.password != "") {
            authSection.findViewById<CheckBox>(R.id.cbEnableAuth).isChecked = true
            authSection.findViewById<LinearLayout>(R.id.llAuthFieldsContainer).visibility = View.VISIBLE
            authSection.findViewById<TextInputEditText>(R.id.etAuthUsername).setText(savedData.username)
            authSection.findViewById<TextInputEditText>(R.id.etAuthPassword).setText(savedData.password)
        } else if (smsGatewayData.smsGatewayParams.username != "" && smsGatewayData.smsGatewayParams.password != "") {
            authSection.findViewById<CheckBox>(R.id.cbEnableAuth).isChecked = true
            authSection.findViewById<LinearLayout>(R.id.llAuthFieldsContainer).visibility = View.VISIBLE
            authSection.findViewById<TextInputEditText>(R.id.etAuthUsername).setText(smsGatewayData.smsGatewayParams.username)
            authSection.findViewById<TextInputEditText>(R.id.etAuthPassword).setText(smsGatewayData.smsGatewayParams.password)
        }

        // Saved URL and headers win when both are non-null; otherwise the server pair is used when
        // its URL is non-empty.
        if (savedData.customHeaders != null && savedData.sms_gateway_url != null) {
            inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayHeaders).setText(savedData.customHeaders)
            inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayUrl).setText(savedData.sms_gateway_url)
        } else if (smsGatewayData.smsGatewayParams.customHeaders != null && smsGatewayData.smsGatewayUrl != "") {
            inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayHeaders).setText(smsGatewayData.smsGatewayParams.customHeaders)
            inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayUrl).setText(smsGatewayData.smsGatewayUrl)
        }

        //add views
        rootView.findViewById<LinearLayout>(R.id.llSmsGatewayDynamicContainer).addView(authSection)
        rootView.findViewById<LinearLayout>(R.id.llSmsGatewayDynamicContainer).addView(inputData)

        // Copies all four fields as typed and records the method as "get".
        rootView.findViewById<FloatingActionButton>(R.id.fabSmsGatewaySave).setOnClickListener {
            sharedViewModel.setupSaveObject.username = authSection.findViewById<TextInputEditText>(R.id.etAuthUsername).text.toString()
            sharedViewModel.setupSaveObject.password = authSection.findViewById<TextInputEditText>(R.id.etAuthPassword).text.toString()
            sharedViewModel.setupSaveObject.customHeaders = inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayHeaders).text.toString()
            sharedViewModel.setupSaveObject.sms_gateway_url = inputData.findViewById<TextInputEditText>(R.id.etSmsGatewayUrl).text.toString()
            saveSelectedType("get")
        }
    }

    /**
     * Builds the three-field Plivo form: auth id, auth token and sender phone.
     */
    private fun showPlivoLayout(smsGatewayData: SmsGatewayData) {
        val contextView = layoutInflater.inflate(
                R.layout.sms_gateway_plivo,
                rootView.findViewById(R.id.llSmsGatewayDynamicContainer),
                false
        )

        val savedData = sharedViewModel.setupSaveObject

        // Saved values are used when all three are non-null, even if some are empty; server
        // defaults are used only when all three are non-empty.
        if (savedData.auth_id != null && savedData.auth_token != null && savedData.senders_phone != null) {
            contextView.findViewById<TextInputEditText>(R.id.etAuthID).setText(savedData.auth_id)
            contextView.findViewById<TextInputEditText>(R.id.etAuthToken).setText(savedData.auth_token)
            contextView.findViewById<TextInputEditText>(R.id.etSendersPhoneNumber).setText(savedData.senders_phone)
        } else if (smsGatewayData.smsGatewayParams.authId != "" && smsGatewayData.smsGatewayParams.authToken != "" && smsGatewayData.smsGatewayParams.sendersPhone != "") {
            contextView.findViewById<TextInputEditText>(R.id.etAuthID).setText(smsGatewayData.smsGatewayParams.authId)
            contextView.findViewById<TextInputEditText>(R.id.etAuthToken).setText(smsGatewayData.smsGatewayParams.authToken)
            contextView.findViewById<TextInputEditText>(R.id.etSendersPhoneNumber).setText(smsGatewayData.smsGatewayParams.sendersPhone)
        }

        rootView.findViewById<LinearLayout>(R.id.llSmsGatewayDynamicContainer).addView(contextView)

        rootView.findViewById<FloatingActionButton>(R.id.fabSmsGatewaySave).setOnClickListener {
            // Each field is stored only when it and every field before it are non-empty. With ID
            // "x", an empty token and phone "123", only auth_id is written and the stored phone
            // keeps its old value. Empty fields never clear earlier values, and the method is
            // recorded in every case.
            if (contextView.findViewById<TextInputEditText>(R.id.etAuthID).text.toString() != "") {
                sharedViewModel.setupSaveObject.auth_id = contextView.findViewById<TextInputEditText>(R.id.etAuthID).text.toString()
                if (contextView.findViewById<TextInputEditText>(R.id.etAuthToken).text.toString() != "") {
                    sharedViewModel.setupSaveObject.auth_token = contextView.findViewById<TextInputEditText>(R.id.etAuthToken).text.toString()
                    if (contextView.findViewById<TextInputEditText>(R.id.etSendersPhoneNumber).text.toString() != "") {
                        sharedViewModel.setupSaveObject.senders_phone = contextView.findViewById<TextInputEditText>(R.id.etSendersPhoneNumber).text.toString()
                    }
                }
            }
            saveSelectedType("plivo")
        }
    }

    private fun showSmsGatewayAppSection(smsGatewayData: SmsGatewayData) {
        val smsGatewayCommonLayout = layoutInflater.inflate(
                R.layout.sms_gateway_app,
                rootView.findViewById(R.id.llSmsGatewayDynamicContainer),
                false
        )

        // The queue label is set and shown only when at least one message is queued; at zero it
        // keeps the layout's own text and visibility.
        if (smsGatewayData.smsQueueCount > 0) {
            smsGatewayCommonLayout.findViewById<TextView>(R.id.tvQueueCount).text = "Sms queue count: ${smsGatewayData.smsQueueCount}"
            smsGatewayCommonLayout.findViewById<TextView>(R.id.tvQueueCount).visibility = View.VISIBLE
        }

        smsGatewayCommonLayout.findViewById<Button>(R.id.btnSmsGatewayClearQueue).setOnClickListener {

        }

        smsGatewayCommonLayout.findViewById<Button>(R.id.btnSmsGatewayTestSms).setOnClickListener {

        }

        rootView.findViewById<LinearLayout>(R.id.llSmsGatewayDynamicContainer).addView(smsGatewayCommonLayout)

        // This method has no fields, so saving only records "app" and the enable state.
        rootView.findViewById<FloatingActionButton>(R.id.fabSmsGatewaySave).setOnClickListener {
            saveSelectedType("app")
        }
    }

    /**
     * Supplies the style the dialog is built with; together with the MATCH_PARENT layout in
     * onStart it gives a full-screen dialog.
     */
    override fun getTheme(): Int {
        return R.style.FullScreenDialogStyle
    }

}
