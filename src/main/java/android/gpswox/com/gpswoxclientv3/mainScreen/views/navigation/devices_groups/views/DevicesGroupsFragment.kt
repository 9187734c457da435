/*
 * Shows the device groups in a searchable list and opens a dialog to create or edit a group.
 * Groups arrive from the activity-scoped shared view model. Each emission is kept in
 * originalDevicesGroupList, passed to this fragment's own view model, and shown filtered by the
 * search box. The views and adapter are built in onCreateView, and the view models and observers
 * in onActivityCreated, which needs rootView to exist already. A tap on a group selects it
 * directly, while the more action goes through the fragment's view model and returns through an
 * observer that opens the edit dialog.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.views

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.BaseFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices_groups.viewmodels.DevicesGroupsViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.utils.adapters.DevicesGroupsSelectAdapter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class DevicesGroupsFragment : BaseFragment() {


    companion object {
        fun newInstance(): DevicesGroupsFragment {
            return DevicesGroupsFragment()
        }
    }

    private lateinit var devicesGroupsAdapter: DevicesGroupsSelectAdapter
    private lateinit var viewModel: DevicesGroupsViewModel
    private lateinit var sharedViewModel: MainFragmentsSharedViewModel
    private lateinit var rootView: View
    private lateinit var saveEditDialog: SaveEditDevicesGroupsFragmentDialog

    /**
     * Unfiltered copy of the last groups emission. Each search filters from it, so a new query can
     * bring back groups that an earlier query hid.
     */
    private val originalDevicesGroupList = ArrayList<DevicesCallResult>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.devices_groups_fragment, container, false)
        setupRc()
        setupListeners()
        return rootView
    }

    private fun setupListeners() {
        rootView.findViewById<EditText>(R.id.etSearchGroup)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // An empty query restores the full list instead of filtering, as a copy, since
                    // the next groups emission clears and refills that list in place.
                    if (s?.length!! > 0) {
                        devicesGroupsAdapter.submitList(
                            originalDevicesGroupList.filter {
                                // Matching is a case-insensitive substring test: the query "van"
                                // keeps a group titled "Vans North" but drops "Trucks".
                                it.title.toLowerCase().contains(s.toString().toLowerCase())
                            }.toList()
                        )
                    }else devicesGroupsAdapter.submitList(originalDevicesGroupList.toList())
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })

        rootView.findViewById<FloatingActionButton>(R.id.fabAddNewGroup).setOnClickListener {
            createNewGroup()
        }
    }

    /**
     * Publishes an empty-titled group through the shared view model before showing the dialog in
     * create mode. The group holds the devices returned by getAllDevicesDeselected.
     */
    private fun createNewGroup() {
        val group = DevicesCallResult()
        group.title = ""
        group.items = viewModel.getAllDevicesDeselected()
        sharedViewModel.setDevicesCallResult(group)
        saveEditDialog = SaveEditDevicesGroupsFragmentDialog.newInstance(SaveEditDevicesGroupsFragmentDialog.TYPE_CREATE_NEW)
        // If the fragment is detached, fragmentManager is null and no dialog is shown.
        fragmentManager?.beginTransaction()?.let { saveEditDialog.show(it, "save_edit_devices_groups") }
    }

    private fun setupRc() {
        setupAdapterAndItListeners()
        rootView.findViewById<RecyclerView>(R.id.rcGroupSelect).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.rcGroupSelect).adapter = devicesGroupsAdapter
    }

    private fun setupAdapterAndItListeners() {
        // The click lambdas read sharedViewModel only when they run, so the adapter can be built
        // in onCreateView, before onActivityCreated assigns the view models.
        devicesGroupsAdapter = DevicesGroupsSelectAdapter(
            listener = {mainClickItem -> sharedViewModel.setSelectedGroup(mainClickItem)
                                                                  sharedViewModel.setShouldNavigateToDevices(true)
                               },
            listenerMore = {moreClickItem -> onGroupEditClick(moreClickItem)
            }
        )
    }

    /**
     * The progress bar stays visible until the onMoreGroupClickResult observer receives a non-null
     * group; only that path cancels it.
     */
    private fun onGroupEditClick(moreClickItem: DevicesCallResult) {
        showSmallProgressBar()
        viewModel.setOnGroupMoreClickAction(moreClickItem)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel =
            ViewModelProviders.of(this).get(DevicesGroupsViewModel::class.java)
        sharedViewModel =
            ViewModelProviders.of(activity!!).get(MainFragmentsSharedViewModel::class.java)
        setObservers()
    }

    private fun setObservers() {
        // Bound to viewLifecycleOwner, so it stops together with the view that rootView refers to.
        sharedViewModel.getDevicesCallResult().observe(viewLifecycleOwner, Observer<List<DevicesCallResult>> {
            Log.e("devicesGroup","observerCalled")
            viewModel.saveAllDevices(it)
            originalDevicesGroupList.clear()
            originalDevicesGroupList.addAll(it)
            // A search in progress stays: the new groups are filtered by it.
            val query = rootView.findViewById<EditText>(R.id.etSearchGroup).text.toString().toLowerCase()
            // With an empty box the query is "", which every title contains, so the whole list is
            // shown.
            devicesGroupsAdapter.submitList(it.filter { group -> group.title.toLowerCase().contains(query) })
        })
        viewModel.onMoreGroupClickResult.observe(this,object : Observer<DevicesCallResult>{
            override fun onChanged(t: DevicesCallResult?) {
                // Only a non-null group opens the edit dialog and cancels the progress bar; a null
                // value does nothing here.
                if (t!= null){
                    sharedViewModel.setDevicesCallResult(t)
                    saveEditDialog = SaveEditDevicesGroupsFragmentDialog.newInstance(SaveEditDevicesGroupsFragmentDialog.TYPE_EDIT_EXISTING)
                    fragmentManager?.beginTransaction()?.let {
                        saveEditDialog.show(it, "save_edit_devices_groups")
                    }
                    cancelSmallProgressBar()
                    viewModel.saveData(null)
                }
            }
        })
    }
}
