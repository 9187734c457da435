/*
 * Shows and edits a device's service checklist inside an add/edit flow, sharing one ViewModel with
 * the hosting activity and its other screens. After a one-second delay, both onAttach and onResume
 * ask the ViewModel for checklist templates. onActivityCreated then builds the list adapter, the
 * template button listener and the LiveData observers. The observers show either the checklist or
 * an empty-state text, reveal the add button only when templates exist, and reload the checklist
 * whenever one of three trigger LiveData emits. The save icon stays hidden while this view exists
 * and comes back when it is destroyed.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.fragments

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServicesAddEditViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates.ServiceChecklistRowFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates.ServicesChecklistTemplatesActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.gpswox.com.gpswoxclientv3.models.services.checklist.ChecklistTemplatesResponse
import android.gpswox.com.gpswoxclientv3.models.services.checklist.ServiceChecklistResponse
import android.gpswox.com.gpswoxclientv3.utils.adapters.ServiceCheckiListAdapter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.jetbrains.anko.selector
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class AddEditServiceChecklistFragment : Fragment(R.layout.fragment_add_edit_service_checklist) {

    /**
     * The ViewModel is scoped to the activity, so sibling fragments and the row dialog see the
     * same state. It must only be read while the fragment is attached, because activity!! throws
     * otherwise.
     */
    private val sharedViewModel: ServicesAddEditViewModel by lazy {
        ViewModelProviders.of(activity!!).get(ServicesAddEditViewModel::class.java)
    }

    private lateinit var adapter: ServiceCheckiListAdapter


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The add button stays hidden until the templates observer receives a non-empty template
        // list.
        requireView().findViewById<FloatingActionButton>(R.id.fabAdd).hide()
        // This is paired with showSaveIcon in onDestroyView, so the icon state follows this view's
        // lifetime.
        sharedViewModel.hideSaveIcon()
    }

    override fun onDestroyView() {
        sharedViewModel.showSaveIcon()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The fetched templates arrive through observeTemplatesList, not through this call.
        Handler().postDelayed({
            sharedViewModel.fetchTemplatesList()
        },1000)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init must run before setObservers, because the checklist observer calls submitList on
        // the lateinit adapter.
        init()
        setListeners()
        setObservers()
    }

    private fun setListeners() {
        requireView().findViewById<FloatingActionButton>(R.id.fabTemplate).setOnClickListener {
            requireActivity().startActivity<ServicesChecklistTemplatesActivity>()
        }
    }

    private fun init() {
        // The first callback opens a row dialog for the tapped item, giving it the shared
        // ViewModel and tagging it "row". The second callback deletes the item through the
        // ViewModel.
        adapter = ServiceCheckiListAdapter({ data ->
            fragmentManager?.let { fm ->
                ServiceChecklistRowFragment.newInstance(sharedViewModel,data).show(
                        fm,
                        "row"
                )
            }
        }, {
            sharedViewModel.deleteServiceChecklistItem(it)
        })

        requireView().findViewById<RecyclerView>(R.id.rvChecklist).layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL, false
        )


        requireView().findViewById<RecyclerView>(R.id.rvChecklist).adapter = adapter

    }

    private fun setObservers() {
        sharedViewModel.observeServiceChecklist().observe(viewLifecycleOwner, object : Observer<ServiceChecklistResponse> {
            override fun onChanged(response: ServiceChecklistResponse?) {
                // The loader is hidden on every emission, including a null response.
                requireView().findViewById<ProgressBar>(R.id.pbLoader).setGone()
                if (response != null) {
                    val list = response.data
                    // A null or empty data list is handled the same way as a null response, by
                    // showing the no-data text.
                    if (list.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.tvNoData).setVisible()
                        requireView().findViewById<RecyclerView>(R.id.rvChecklist).setGone()
                    } else {
                        requireView().findViewById<TextView>(R.id.tvNoData).setGone()
                        requireView().findViewById<RecyclerView>(R.id.rvChecklist).setVisible()
                        // An empty list is submitted first, then the new data sorted by name in
                        // descending order. For example, names A, C, B are displayed as C, B, A.
                        adapter.submitList(listOf())
                        adapter.submitList(response.data?.sortedByDescending { it.name })
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoData).setVisible()
                    requireView().findViewById<RecyclerView>(R.id.rvChecklist).setGone()
                }

            }
        })

        sharedViewModel.observeTemplatesList().observe(viewLifecycleOwner, object : Observer<ChecklistTemplatesResponse> {
            override fun onChanged(response: ChecklistTemplatesResponse) {


                if (response.templateData.isNotEmpty()) {
                    requireView().findViewById<FloatingActionButton>(R.id.fabAdd).show()
                    // The listener is set again on each emission, so it always uses the latest
                    // response. The dialog index i maps straight back to templateData[i], because
                    // map keeps the order.
                    requireView().findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener {

                        val list = response.templateData.map { it.name }

                        requireActivity().selector(
                                "Templates",
                                list,
                                { dialogInterface, i ->
                                    val data = response.templateData[i]
                                    sharedViewModel.addSelectedTemplate(data)
                                })
                    }

                } else {
                    requireView().findViewById<FloatingActionButton>(R.id.fabAdd).hide()
                }
            }
        })

        // After a new checklist is added, the checklist is fetched again.
        sharedViewModel.observeUpdateAfterNewServiceChecklistAdd().observe(viewLifecycleOwner, object : Observer<Unit> {
            override fun onChanged(t: Unit?) {
                sharedViewModel.updateServiceChecklist()
            }
        })

        sharedViewModel.rowDialogDismissed.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                // After reloading, the value is reset to null so the same signal does not fire
                // again when LiveData redelivers its last value. The null emission this reset
                // causes is skipped by the let.
                integer?.let {
                    sharedViewModel.updateServiceChecklist()
                    sharedViewModel.rowDialogDismissed.value = null
                }
            }
        })

        sharedViewModel.updateAllChecklist.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                // This works like the row-dismiss trigger, and also shows an "Updating..." toast
                // before reloading and resetting.
                t?.let {
                   requireActivity().toast("Updating...")
                    sharedViewModel.updateServiceChecklist()
                    sharedViewModel.updateAllChecklist.value = null
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This schedules the same delayed template fetch as onResume.
        Handler().postDelayed({
            sharedViewModel.fetchTemplatesList()
        },1000)

    }
}
