/*
 * Runs the login screen. The user picks or types a server, or the branded flavor uses a fixed one.
 * At sign-in the activity turns that server into an API base URL, stores it and rebuilds Retrofit,
 * then asks LoginViewModel to connect. An observer handles the reply: success stores the API hash,
 * remember-me flag, email and permissions and replaces the task with MainMapActivity, a first -99
 * failure is retried over http, and other statuses show a toast. Email and password are put in the
 * view model before each connectUser so the retry can reuse them.
 */
package android.gpswox.com.gpswoxclientv3.login.views

import android.app.Dialog
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.base.MainApplication
import android.gpswox.com.gpswoxclientv3.login.viewModels.LoginViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.models.AppLanguage
import android.gpswox.com.gpswoxclientv3.models.login.LoginResponse
import android.gpswox.com.gpswoxclientv3.models.login.Permissions
import android.gpswox.com.gpswoxclientv3.utils.adapters.LanguageSelectAdapter
import android.gpswox.com.gpswoxclientv3.utils.helpers.DialogsHelper
import android.gpswox.com.gpswoxclientv3.utils.helpers.InputDialogListener
import android.gpswox.com.gpswoxclientv3.utils.helpers.IntentHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.dialog_languages_select.view.*
import net.alexandroid.shpref.ShPref

/**
 * False for null or empty input; otherwise the whole text must match Android's EMAIL_ADDRESS
 * pattern.
 */
fun CharSequence?.isValidEmail() =
    !isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()


fun String.urlValid(): Boolean {
    val pattern =
        "^(https?:\\/\\/)?(www\\.)?([a-zA-Z0-9]+(-?[a-zA-Z0-9])*\\.)+[\\w]{2,}(\\/\\S*)?$".toRegex()
    return pattern.matches(this)
}


/**
 * True only when the entire string matches Android's WEB_URL pattern; used on text typed into the
 * custom server dialog.
 */
fun isUrlValid(url: String) =
    Patterns.WEB_URL.matcher(url).matches()

class LoginActivity : BaseActivity() {

    companion object {
        val TAG = LoginActivity::class.java.simpleName
        val mInstance get() = MainApplication().mMainApplicationInstance()
        /**
         * Shared across instances; set in onCreate from the https_on string resource and passed to
         * NetworkingHelper to choose the prefix for bare server names.
         */
        var httpsEnabled = false
    }


    // Parallel to displayedServersList: the spinner shows the displayed names and the selected
    // position indexes this list, so both must have the same length and order.
    lateinit var actualServerList: List<String>
    lateinit var displayedServersList: List<String>
    // Holds the chosen server; it becomes a full API base URL once getWithRightPrefix runs at
    // sign-in, for the demo or in branded setup.
    private lateinit var selectedServer: String
    lateinit var urlPrefix: String
    private lateinit var appFlavor: String
    lateinit var appLanguagesList: List<AppLanguage>
    // Counts http fallback retries; after the first -99 failure it is 1, so a later -99 reply is
    // shown as an error instead of being retried. It is never reset within one activity instance.
    private var connectionAttempts = 0

    //region Init ViewModel
    private val mViewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Clears any stored API hash each time the screen is created, so a previous session's key
        // is not kept while logging in again.
        ShPref.put("user_hash_key_api", "")

        NetworkingManager()

        appFlavor = mViewModel.getAppFlavor()
        // Either "on" or "1" in the resource enables https; any other value leaves it off.
        httpsEnabled = getString(R.string.https_on) == "on" || getString(R.string.https_on) == "1"
        appLanguagesList = mViewModel.getLanguagesList()

        // The branded flavor uses a fixed server and hides the selection UI; any other flavor
        // fills the spinner from the view model lists.
        if (appFlavor == "branded") {
            disableButtonsAndServerSelect()
        } else {
            enableServerSelect()
        }

    }

    override fun onStart() {
        super.onStart()

        // Observers use this activity as their lifecycle owner, so LiveData delivers to them only
        // while it is at least started.
        observeUserLoginResponse()
        setViewObservers()

        //set spinner item selected listener
        serverSelectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // An entry equal to custom, in any letter case, leaves selectedServer unchanged
                // here; the dialog sets it from the user's input instead.
                if (actualServerList[position].toLowerCase() == "custom") {
                    showCustomServerDialog()
                } else {
                    setIfServerNotSelected(actualServerList[position])
                    selectedServer = actualServerList[position]
                }
            }

            //if nothing selected do nothing
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
    private fun setIfServerNotSelected(actualServerName: String) {
        //only stored while no base url has been saved yet
        if (ShPref.getString("base_app_url", "") == "") {
            ShPref.put("language_key_pref", actualServerName)
        }
    }

    fun onLanguageClick(v: View) {
        openLanguageSelectBottomDialog()
    }

    fun onManualClick(v: View) {
        IntentHelper().openLink(this, getString(R.string.manual_link))
    }

    fun onDemoClick(v: View) {
        // The demo address goes through the same normalization as typed servers, which also saves
        // it as the base URL and rebuilds Retrofit before connecting; if server_domain is not off,
        // that domain replaces it.
        selectedServer = getWithRightPrefix("https://demo.tracker.example/")
        // kept like the sign-in ones, as the http retry reads them back
        mViewModel.setUserEmail("demo@tracker.example")
        mViewModel.setUserPassword("DEMO_PASSWORD_PLACEHOLDER")
        mViewModel.connectUser("demo@tracker.example", "DEMO_PASSWORD_PLACEHOLDER")
    }

    fun onSupportClick(v: View) {
        IntentHelper().openEmailIntent(this, getString(R.string.getSupport), getString(R.string.support_prefix_text) + getString(R.string.app_name) + " app", arrayOf(getString(R.string.support_email)))
    }

    fun onSignInClick(v: View) {

        // Normalizing runs before validation, so the base URL is saved and Retrofit rebuilt even
        // when the fields are then rejected. Repeating it changes nothing: a value that already
        // has a scheme, a trailing slash and /api/ comes back as it was.
        selectedServer = getWithRightPrefix(selectedServer)

        val isValid = fieldsValidationStatus()

        if (isValid) {
            val userEmail = etUsername.text.toString()
            val userPassword = etPassword.text.toString()
            // Stored in the view model before connecting because the http retry in
            // observeUserLoginResponse reads both back with !!.
            mViewModel.setUserEmail(userEmail)
            mViewModel.setUserPassword(userPassword)
            mViewModel.connectUser(userEmail, userPassword)
        }
    }
    // Checks the email first and reports only the first problem found; the password only has to be
    // non-empty.
    private fun fieldsValidationStatus(): Boolean {
        if (etUsername.text.isValidEmail()) {
            if (etPassword.text.isNotEmpty()) {
                return true
            } else {
                notifyUserAboutIssue(getString(R.string.invalid_password))
            }
        } else {
            notifyUserAboutIssue(getString(R.string.invalidEmail))
        }
        return false
    }

    // LiveData hands a new observer its current value, so after recreate, such as after a language
    // change, the fields are refilled from the view model, which survives recreation.
    private fun setViewObservers() {
        //set username if was saved
        mViewModel.getUserEmail().observe(this, Observer<String> { mail ->
            if (mail.isNotEmpty()) {
                etUsername.setText(mail)
            }
        })

        //set password if was saved
        mViewModel.getUserPassword().observe(this, Observer<String> { password ->
            if (password.isNotEmpty()) {
                etPassword.setText(password)
            }
        })
    }
    private fun observeUserLoginResponse() {

        mViewModel.getUserInfo().observe(this, Observer<LoginResponse> { loginResponse ->
            if (loginResponse.status == 1) {
                //login was ok
                if (loginResponse.user_api_hash.toString() != "") {
                    loginUserToMainContent(loginResponse.user_api_hash)
                    savePermissions(loginResponse.permissions)
                } else {
                    //empty api key, reported as an api key error
                    loginResponse.status = -401
                    notifyUserAboutConnectionProblem(loginResponse)
                }
            } else if (loginResponse.status == -99) {
                //connection issue
                if (connectionAttempts == 0) {
                    //switch the protocol to http
                    selectedServer = changePrefixToHttp(selectedServer)
                    //use protocol http because the first attempt with https was a failure
                    mViewModel.connectUser(mViewModel.getUserEmail().value!!, mViewModel.getUserPassword().value!!)
                    // Once raised, any further -99 reply goes to the error toast instead of
                    // starting another retry.
                    connectionAttempts++
                } else {
                    notifyUserAboutConnectionProblem(loginResponse)
                }
            } else {
                // Other statuses show the response message as it is; a null message shows as the
                // text null because of the string template.
                Toast.makeText(this, "${loginResponse.message}", Toast.LENGTH_LONG).show()
            }
        })
    }
    private fun savePermissions(permissions: Permissions) {
        // Both permission parts are stored as Gson JSON text under their own keys, not as objects.
        ShPref.put("key_checklist_template", Gson().toJson(permissions.checklistTemplate))
        ShPref.put("key_checklist_qr_code", Gson().toJson(permissions.checklistQrCode))
    }
    // Stores the API hash, the remember-me checkbox state and the email held by the view model,
    // then leaves the login screen.
    private fun loginUserToMainContent(userApiHash: String) {
        ShPref.put("user_hash_key_api", userApiHash)
        ShPref.put("user_remember_me_status", cbRememberMe.isChecked)
        ShPref.put("user_email", mViewModel.getUserEmail().value)

        openMainMapActivity()
    }
    private fun openMainMapActivity() {
        val intent = Intent(this, MainMapActivity::class.java)
        // CLEAR_TASK together with NEW_TASK starts MainMapActivity in a fresh task and clears the
        // old back stack, so back cannot return to the login screen; finish also ends this
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        startActivity(intent)
        this.finish()
    }

    private fun saveAndRecreateServer(selectedServerFinal: String) {
        // Saving and rebuilding always happen together, and in this class always before
        // connectUser, so the client is rebuilt after the new base URL is stored.
        ShPref.put("base_app_url", selectedServerFinal)
        NetworkingManager.createRetrofit()
    }
    private fun notifyUserAboutConnectionProblem(loginResponse: LoginResponse?) {
        // Null gives plain Connection Failure, -99 adds a hint about the internet connection, -401
        // reports the API key error, and any other status shows just Failure.
        var connectionString = "Connection Failure"
        if (loginResponse != null) {
            if (loginResponse.status == -99) {
                connectionString += ", check your internet connection"
            } else if (loginResponse.status == -401) {
                connectionString = "Error while getting API KEY"
            } else {
                connectionString = "Failure"
            }
        }
        Toast.makeText(this, connectionString, Toast.LENGTH_SHORT).show()
    }
    private fun notifyUserAboutIssue(problemString: String) {
        Toast.makeText(this, problemString, Toast.LENGTH_LONG).show()
    }
    private fun changePrefixToHttp(selectedServerString: String): String {
        var selectedServer = selectedServerString
        if (selectedServer.contains("https")) {
            selectedServer = selectedServer.replace("https", "http")
        }
        saveAndRecreateServer(selectedServer)

        return selectedServer
    }
    private fun getWithRightPrefix(selectedServerString: String): String {
        var selectedServer = selectedServerString
        // if there is a strict domain inside the string resources file
        if (getString(R.string.server_domain) != "off") {
            selectedServer = "https://" + getString(R.string.server_domain)
        }
        if (!selectedServer.startsWith("http://") && !selectedServer.startsWith("https://")) {
            // urlPrefix is lateinit, so it must be set before this runs; both setup paths in
            // onCreate assign it before any call here.
            selectedServer = urlPrefix + selectedServer
        }
        if (!selectedServer.endsWith("/")) {
            selectedServer += "/"
        }
        if (!selectedServer.contains("/api/")) {
            selectedServer += "api/"
        }

        saveAndRecreateServer(selectedServer)
        return selectedServer
    }
    private fun enableServerSelect() {
        // The spinner shows the display names, and positions map into actualServerList. The
        // default is the first actual entry, so an empty list would throw here.
        displayedServersList = mViewModel.getDisplayedServerList()
        actualServerList = mViewModel.getActualServerList()
        urlPrefix = NetworkingHelper.getCorrectUrlPrefix(httpsEnabled)

        val serverAdapter = ArrayAdapter(this, R.layout.spinner_item, displayedServersList)
        serverSelectSpinner.adapter = serverAdapter
        selectedServer = actualServerList[0]
    }
    private fun disableButtonsAndServerSelect() {
        urlPrefix = NetworkingHelper.getCorrectUrlPrefix(httpsEnabled)
        // urlPrefix is set on the line above because getWithRightPrefix may prepend it to the ip
        // resource.
        selectedServer = getWithRightPrefix(getString(R.string.ip))

        tvDemoButton.visibility = View.GONE
        tvManual.visibility = View.GONE
        tvDemoButton.visibility = View.GONE
        llServerSelectContainer.visibility = View.GONE

        textView_powered_by.visibility = View.GONE
        textView_gpswox.visibility = View.GONE

    }
    private fun openLanguageSelectBottomDialog() {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.dialog_languages_select, null)

        val adapter = LanguageSelectAdapter(layoutInflater, appLanguagesList)
        view.lvLanguage.adapter = adapter

        dialog.setContentView(view)

        view.lvLanguage.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Tapping the language that is already selected does nothing; any other choice
                // changes the locale and rebuilds the screen.
                if (!appLanguagesList[position].isSelected) {
                    updateLocale(position, dialog)
                }
            }
        }

        dialog.show()
    }
    private fun updateLocale(position: Int, dialog: BottomSheetDialog) {
        // Tells the application about the new language. Recreation is tied to the dismiss
        // listener, so the activity is rebuilt only once the sheet has closed.
        mInstance.onLanguageChanged(appLanguagesList[position])

        dialog.setOnDismissListener {
            recreate()
        }
        dialog.dismiss()
    }
    private fun showCustomServerDialog() {
        // The input starts with the current selectedServer. An invalid URL shows a toast, and this
        // listener does not dismiss the dialog. A valid one is stored as typed and normalized
        // later at sign-in.
        DialogsHelper.showInputDialog(this, getString(R.string.custom), getString(R.string.inputCustom),
                getString(R.string.continuestr), getString(R.string.cancel), selectedServer, object : InputDialogListener {
            override fun onPositiveButtonClick(dialog: Dialog, inputText: String) {
                if (isUrlValid(inputText)) {
                    selectedServer = inputText
                    dialog.dismiss()
                } else {
                    Toast.makeText(this@LoginActivity, "Url is not valid!", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onNegativeButtonClick(dialog: Dialog) {
            }
        })
    }
}
