/*
 * Shows the alerts in a vertical list where each one can be toggled active or deleted, with a
 * button that closes the screen. onCreate asks AlertsViewModel to load alerts, then wires the
 * buttons, the adapter and two LiveData observers. A new list hides the loader and goes to the
 * adapter, and an error message appears as a toast.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.utils.adapters.AlertsAdapter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class AlertsActivity : AppCompatActivity() {

    /**
     * Resolved lazily because the provider needs the created activity; it returns the same view
     * model across recreation, so its LiveData keeps the last list.
     */
    private val viewModel by lazy { ViewModelProviders.of(this)[AlertsViewModel::class.java] }
    private lateinit var adapter: AlertsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)

        // Every onCreate, including after rotation, starts a new fetch; observing afterwards loses
        // nothing, since LiveData hands its latest value to new observers.
        viewModel.getAllAlerts()

        setupNavigation()
        // Must run before setupObservers, because the list observer uses the lateinit adapter.
        setupAdapter()
        setupObservers()
    }

    private fun setupObservers() {
        viewModel.observeErrorMessage().observe(this, Observer { errorMessage ->
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
        })

        viewModel.observeAlertsList().observe(this, Observer { alertsList ->
            alertsList.forEach {
                Log.i("AlertsActivity", "${it.name} status: ${it.active}")
            }

            findViewById<ProgressBar>(R.id.pbLoader).visibility = View.GONE

            adapter.submitList(alertsList)
        })
    }

    private fun setupAdapter() {
        adapter = AlertsAdapter(
            onEditClick = { alert ->
            },
            onActiveClick = { item ->
                viewModel.editActiveStatus(item)
            }, onDeleteClick = { alert ->
                viewModel.deleteAlert(alert)
            }
        )
        findViewById<RecyclerView>(R.id.rvAlerts).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvAlerts).adapter = adapter
    }

    private fun setupNavigation() {
        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            finish()
        }

        findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener {
        }
    }
}
