/*
 * Shows the geofences fetched by the shared view model in a list, with a loader and an empty-state
 * label. It opens an add/edit dialog fragment either blank, from the add button, or after a row's
 * geofence has been stored as selected in the view model. Lists and error messages arrive through
 * two separate observed streams.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.gpswox.com.gpswoxclientv3.utils.adapters.GeofencesAdapter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_geofencing.*

class GeofencingActivity: AppCompatActivity() {
    // Created on first access and scoped to this activity, so it survives configuration changes.
    private val viewModel by lazy { ViewModelProviders.of(this).get(GeofencingSharedViewModel::class.java) }
    private lateinit var adapter: GeofencesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_geofencing)
        setNavigation()
        prepareRv()
        // Observers are registered before init() starts the fetch, so the first result reaches the
        // adapter and the loader.
        setObservers()
        init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun init() {
        viewModel.fetchGeofences()
    }

    private fun setNavigation() {
        fabExit.setOnClickListener {
            finish()
        }

        fabAdd.setOnClickListener {
            val addEditFragment = GeofencingAddEditFragment.newInstance()
            addEditFragment.show(supportFragmentManager, "map_type_dialog_fragment")
        }
    }

    private fun prepareRv() {
        // A row click stores the geofence as selected before showing the dialog; the add button
        // skips that step. The active toggle goes straight to the view model.
        adapter = GeofencesAdapter( onClick = { geofence ->
            viewModel.setSelectedGeofence(geofence)
            val addEditFragment = GeofencingAddEditFragment.newInstance()
            addEditFragment.show(supportFragmentManager, "map_type_dialog_fragment")
        }, onActiveClick = { geofence ->
            changeGeofenceActiveStatus(geofence)
        })

        rvGeofences.apply {
            layoutManager = LinearLayoutManager(this@GeofencingActivity, RecyclerView.VERTICAL, false)
            adapter = this@GeofencingActivity.adapter
        }
    }

    private fun setObservers() {
        viewModel.observeGlobalActivityError().observe(this, Observer<String> { error ->
            onGlobalError(error)
        })
        // Any delivered list hides the loader; a list of size 0 also shows the empty-state label.
        viewModel.observeGeofences().observe(this, Observer<List<Geofence>> { geofences ->
            if (geofences.size == 0) {
                tvNoGeofences.visibility = View.VISIBLE
            } else tvNoGeofences.visibility = View.GONE

            pbLoader.visibility = View.GONE
            adapter.submitList(geofences)
        })
    }


    private fun onGlobalError(errorMessage: String?) {
        // The literal "empty" is handled as a no-geofences state: the loader becomes INVISIBLE and
        // the label is shown. Any other message, including null printed as "null", is logged and
        // shown in a toast.
        if (errorMessage == "empty") {
            pbLoader.visibility = View.INVISIBLE
            tvNoGeofences.visibility = View.VISIBLE
        } else {
            Log.e("GeofenceActivity", errorMessage.toString())
            Toast.makeText(this, errorMessage.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    private fun changeGeofenceActiveStatus(geofence: Geofence) {
        viewModel.changeGeofenceActiveStatus(geofence)
    }
}
