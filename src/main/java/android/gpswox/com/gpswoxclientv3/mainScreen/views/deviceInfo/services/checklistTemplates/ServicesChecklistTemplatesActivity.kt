/*
 * Shows the checklist templates in a list, with a loader, an empty-state text and toast errors.
 * onCreate builds the buttons, then the adapter and RecyclerView, then the observers. Each
 * onResume asks the view model to fetch templates after a one-second delay. The add button and
 * each row's edit action open TemplateEditAddFragment, passing this screen's view model. A success
 * flag set to true triggers a refetch, and each list emission swaps between the list and the
 * no-data text.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.gpswox.com.gpswoxclientv3.utils.adapters.ServiceTemplateAdapter
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_services_checklist_templates.*

class ServicesChecklistTemplatesActivity : AppCompatActivity() {

    // Created lazily on first use. ViewModelProviders scopes it to this activity, so it outlives
    // configuration changes.
    private val viewModel by lazy { ViewModelProviders.of(this).get(ServiceTemplatesViewModel::class.java) }
    private lateinit var adapter: ServiceTemplateAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services_checklist_templates)
        // prepareRv must run before setObserver, because the list observer uses the lateinit
        // adapter.
        prepareControls()
        prepareRv()
        setObserver()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other screens, so the list is refetched
        // each time after a 1000 ms delay.
        Handler().postDelayed({
            viewModel.fetchTemplates()
        }, 1000)
    }

    private fun prepareControls() {
        fabAdd.setOnClickListener{
            TemplateEditAddFragment.newInstance(viewModel = viewModel).show(supportFragmentManager, "row")
        }

        fabExit.setOnClickListener{
            finish()
        }

    }

    private fun prepareRv() {
        // The loader stays visible until the first list emission. The error observer does not hide
        // it.
        pbLoader.setVisible()

        // Edit opens the dialog pre-filled with the row's template. Delete goes straight to the
        // view model with no confirmation.
        adapter = ServiceTemplateAdapter(editListener = { template ->
            TemplateEditAddFragment.newInstance(
                template,
                viewModel
            ).show(supportFragmentManager, "row")
        }, deleteListener = {
            viewModel.deleteTemplate(it)
        })

        rvTemplates.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvTemplates.adapter = adapter
    }

    private fun setObserver() {
        viewModel.observeErrorMessage().observe(this, Observer {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        viewModel.observeTemplatesList().observe(this, Observer {
            // A null or empty list hides the RecyclerView and shows the no-data text instead.
            if (it.isNullOrEmpty()) {
                tvNoData.setVisible()
                rvTemplates.setGone()
            } else {
                tvNoData.setGone()
                rvTemplates.setVisible()
                adapter.submitList(it)
            }

            // Hidden after every list emission, whether or not the list is empty.
            pbLoader.setGone()
        })

        viewModel.observeSuccess().observe(this, Observer {
            // The false value set by resetDialog is ignored, so only a completed add or edit
            // causes a refetch.
            if (it) {
                viewModel.fetchTemplates()
            }
        })
    }
}
