/*
 * Runs the screen for creating or editing a device's service, and links the intent extras, a
 * stored checklist template flag and the bottom navigation to one shared ServicesAddEditViewModel.
 * onCreate reads the extras first, so the view model holds any existing service and the device id
 * before navigation and observers are set up. Tapping save only raises a validation signal in the
 * view model. The activity closes when the view model reports a successful save and shows a toast
 * for each error message. Exit and back both go through handleExit.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.gpswox.com.gpswoxclientv3.models.login.ChecklistTemplate
import android.gpswox.com.gpswoxclientv3.models.services.Data
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

import net.alexandroid.shpref.ShPref

class ServiceAddEditActivity : AppCompatActivity() {


    private val navController by lazy { Navigation.findNavController(this, R.id.navHost) }
    /**
     * ViewModelProviders.of(this) scopes the view model to this activity, so anything that
     * requests it from this activity gets the same instance and the same state.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(ServicesAddEditViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_add_edit)
        checkExtras()
        checkFlags()
        setupNavigation()
        setObservers()
    }

    private fun setObservers() {
        viewModel.observeSuccessSave().observe(this, Observer {
            finish()
        })

        viewModel.observeErrorMessage().observe(this, Observer {
            Toast.makeText(this, (it ?: getText(R.string.something_wrong)), Toast.LENGTH_SHORT).show()
        })

        // The flag is inverted: true hides the save button and false shows it, matching
        // hideSaveIcon and showSaveIcon in the view model.
        viewModel.saveIconStatus.observe(this, Observer {
            if (!it) findViewById<FloatingActionButton>(R.id.fabSave).show()
            else findViewById<FloatingActionButton>(R.id.fabSave).hide()
        })
    }

    private fun checkExtras() {
        val extras = intent.extras
        if (extras != null) {
            val serviceJson = extras.getString("service_data")
            // Missing extras, an empty service JSON and JSON that parses to null all set the
            // checklist to null, which marks a new service.
            if (!serviceJson.isNullOrEmpty()) {
                val parsed = Gson().fromJson(serviceJson, Data::class.java)
                if (parsed != null) viewModel.setExistingServiceData(parsed)
                else viewModel.setChecklistNull()
            } else viewModel.setChecklistNull()


        } else viewModel.setChecklistNull()


        // getInt returns 0 when the key is absent. finish() does not stop onCreate, so the
        // remaining setup still runs after it.
        if (extras != null) viewModel.setDeviceId(extras.getInt("device_id_key"))
        else finish()
    }

    private fun checkFlags() {
        val templateJson = ShPref.getString("key_checklist_template", "")
        // The bottom navigation is made visible when no template (or "null") is stored. It is also made
        // visible when the stored template has view set. Otherwise it is left as the layout
        // defines it.
        if (!templateJson.isNullOrBlank()) {
            val parsed = Gson().fromJson(templateJson, ChecklistTemplate::class.java)
            if (parsed?.view != false) findViewById<BottomNavigationView>(R.id.bottomNavigation).setVisible()
        } else findViewById<BottomNavigationView>(R.id.bottomNavigation).setVisible()
    }


    private fun setupNavigation() {
        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            handleExit()
        }

        findViewById<FloatingActionButton>(R.id.fabSave).setOnClickListener {
            viewModel.validateBeforeSend()
        }

        findViewById<BottomNavigationView>(R.id.bottomNavigation).setupWithNavController(navController)
    }

    // A service that was created only to hold a checklist is deleted again before closing
    private fun handleExit() {
        if (viewModel.serviceId != 0 && viewModel.observeExistingData().value != null &&
            viewModel.observeExistingData().value?.id == 0
        ) {
            viewModel.deleteServiceAfterFallbackClose(viewModel.serviceId)
        } else finish()

        // A new close observer is added on every exit attempt. It calls finish once the view model
        // signals through close that the bare service was deleted.
        viewModel.close.observe(this, Observer {
            finish()
        })

    }

    /**
     * Back is routed through the same exit logic, so the bare-service deletion also runs on back
     * presses.
     */
    override fun onBackPressed() {
        handleExit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
