/*
 * Decodes the JSON "data" extra into a DeviceHistoryData and passes it to the view model, which
 * starts the history and message fetches. Only after that does it attach the error observer and
 * the bottom navigation. Any error text from the view model is shown as a toast. The text "NULL"
 * also closes the screen, and missing or undecodable data shows a toast and finishes at once.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

class HistoryDetailsActivity : AppCompatActivity() {

    /**
     * Created on first use and scoped to this activity, so it outlives configuration changes.
     */
    private val sharedViewModel by lazy {
        ViewModelProviders.of(this).get(HistoryDetailsViewModel::class.java)
    }

    //=====Lifecycle methods=====
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_details)
        // Runs after setContentView because setNavigation looks up views in this layout.
        checkArguments(intent.extras)
    }

    //=====Methods=====
    private fun checkArguments(args: Bundle?) {
        // A missing bundle or key becomes the empty string, which the next check treats as no
        // data.
        val data =
            if (args != null && args["data"] != null) args["data"].toString() else ""

        if (data != "") {
            val decodedData =
                Gson().fromJson<HistorySelectActivity.DeviceHistoryData>(
                    data,
                    HistorySelectActivity.DeviceHistoryData::class.java
                )
            // If Gson yields null, control falls through to the toast and finish below.
            if (decodedData != null) {
                prepareDeviceDataCall(decodedData)
                setObservers()
                setNavigation()
                // Returning here is what skips the finish below on the success path.
                return
            }
        }
        Toast.makeText(this, "data null", Toast.LENGTH_SHORT).show()
        this.finish()
    }

    private fun setNavigation() {
        val navController = this.findNavController(R.id.historyNavigationFragmentContainer)
        findViewById<BottomNavigationView>(R.id.navBottomHistory)
            .setupWithNavController(navController)
        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            finish()
        }
    }

    private fun prepareDeviceDataCall(data: HistorySelectActivity.DeviceHistoryData) {
        // The data is handed over before either fetch is started.
        sharedViewModel.setInfoData(data)
        sharedViewModel.getHistoryData()
        sharedViewModel.fetchDeviceMessages()
    }

    private fun setObservers() {
        sharedViewModel.observeGlobalErrorMessage().observe(this, Observer {
            Log.e("HISTORY_ERROR", it)
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            // The repository sends "NULL" when the message query reports zero total messages, so
            // an empty result closes the screen after the toast.
            if (it == "NULL") {
                this.finish()
            }
        })
    }
}
