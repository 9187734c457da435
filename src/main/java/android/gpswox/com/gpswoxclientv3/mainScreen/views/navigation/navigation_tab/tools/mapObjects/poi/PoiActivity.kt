/*
 * Shows the user's points of interest in a vertical list and opens a dialog to add or edit them.
 * onCreate wires the two buttons, builds the list adapter, subscribes to the view model and only
 * then asks it to fetch the POIs, so the first result already has an observer. Row taps store the
 * chosen POI in the shared view model before the dialog opens. The loading spinner is hidden
 * either when a list arrives or when the view model reports the "empty" error.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.gpswox.com.gpswoxclientv3.utils.adapters.PoisAdapter
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class PoiActivity : AppCompatActivity() {

    /**
     * Created on first access and scoped to this activity, so the same instance survives
     * configuration changes.
     */
    private val sharedViewModel: PoisSharedViewModel by lazy {
        ViewModelProviders.of(this).get(PoisSharedViewModel::class.java)
    }

    /**
     * Assigned in prepareRv, which must run before setObservers can deliver a list to submitList.
     */
    private lateinit var adapter: PoisAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poi)

        setNavigation()
        prepareRv()
        setObservers()

        // Runs last so that the observers registered above receive the fetched list.
        initCalls()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    private fun initCalls() {
        sharedViewModel.fetchUserPois()
    }

    /**
     * Navigation events of this activity
     */
    private fun setNavigation() {
        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            finish()
        }

        findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener {
            openDetailDialog()
        }
    }

    /**
     * Preparing rv adapter and layout manager
     */
    private fun prepareRv() {
        // Tapping a row records the POI as selected and then opens the dialog; the active toggle
        // only asks the view model to change that POI's status.
        adapter = PoisAdapter(
            onPoiClickListener = { poi: MapIcon ->
                sharedViewModel.setSelectedPoi(poi)
                openDetailDialog()
            },
            onActiveClick = { poi: MapIcon ->
                sharedViewModel.changeActiveStatus(poi)
            }
        )
        findViewById<RecyclerView>(R.id.rvPois).apply {
            layoutManager = LinearLayoutManager(
                this@PoiActivity,
                RecyclerView.VERTICAL, false
            )
            adapter = this@PoiActivity.adapter
        }
    }

    /**
     * Subscribing to viewModel's observers
     */
    private fun setObservers() {
        sharedViewModel.observeGlobalErrorMessage().observe(this, Observer { error ->
            if (error == "empty") {
                findViewById<ProgressBar>(R.id.pbLoader).visibility = View.GONE
                findViewById<TextView>(R.id.tvNoPois).visibility = View.VISIBLE
            } else {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }
        })

        sharedViewModel.observeUserPoisList().observe(this, Observer {
            findViewById<ProgressBar>(R.id.pbLoader).visibility = View.GONE
            // An empty list shows the "no POIs" text, and a list with at least one item hides it.
            findViewById<TextView>(R.id.tvNoPois).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            adapter.submitList(it)
        })
    }

    private fun openDetailDialog() {
        PoiAddEditFragment.newInstance().show(supportFragmentManager, "map_type_dialog_fragment")
    }
}
