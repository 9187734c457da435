/*
 * Shows a searchable list of devices in a RecyclerView inside a scroll view, and splits large
 * groups into chunks of 150 that are requested one by one as the user scrolls to the bottom. Views
 * and listeners are set up in onViewCreated, but both view models are only fetched in
 * onActivityCreated, so the listeners read viewModel only when they fire later. The group to show
 * arrives through the activity-scoped shared view model. Row taps and checkbox changes go out
 * through the shared and local view models, whose error and success streams show a message in the
 * root layout.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.views

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.viewmodels.DevicesViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.gpswox.com.gpswoxclientv3.utils.DevicesAdapter
import android.gpswox.com.gpswoxclientv3.utils.helpers.DialogsHelper
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingHelper
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import kotlinx.android.synthetic.main.devices_fragment.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DevicesFragment : Fragment(R.layout.devices_fragment) {

    lateinit var adapter: DevicesAdapter
    lateinit var viewModel: DevicesViewModel
    private lateinit var sharedViewModel: MainFragmentsSharedViewModel

    companion object {

        fun newInstance(): DevicesFragment =
            DevicesFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareRecyclerView()
        setupSearch()
        setListeners()
    }

    /**
     * viewModel is scoped to this fragment, while sharedViewModel is scoped to the activity, so it
     * is the same instance other fragments of that activity receive.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(DevicesViewModel::class.java)
        sharedViewModel = ViewModelProviders.of(activity!!).get(MainFragmentsSharedViewModel::class.java)
        setObservers()
    }

    private fun prepareRecyclerView() {
        // The adapter takes three callbacks (row tap, "more" button, checkbox), bound to the
        // private handlers below.
        adapter = DevicesAdapter(::onDeviceSelected, ::onDeviceMoreClick, ::onDeviceCheckboxClick)
        val rvLayout = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rcDevicesSelect.layoutManager = rvLayout
        rcDevicesSelect.adapter = adapter

        val devicesNSW = this.nswDevicesFragment

        if (devicesNSW != null) {

            // Load the next chunk of devices once the list is scrolled to the bottom
            devicesNSW.viewTreeObserver.addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
                // The last child's bottom minus the viewport's bottom edge: e.g. a child bottom of
                // 2400, height 1800 and scrollY 600 give 0, meaning the bottom is reached.
                val view = devicesNSW.getChildAt(devicesNSW.childCount - 1)
                val diff = (view.bottom - (devicesNSW.height + devicesNSW.scrollY))

                if (diff == 0) {
                    // Paging applies only once a chunk list exists, and in this class it is set
                    // only for groups of more than 151 items.
                    if (viewModel.chunkedList != null) {
                        // Each time the bottom is reached, the part index advances by one, and
                        // whatever getNewChunkedList returns for it is submitted.
                        val selectedPart = viewModel.selectedChunkedListPart + 1
                        viewModel.selectedChunkedListPart = selectedPart
                        val list = viewModel.getNewChunkedList(selectedPart)
                        adapter.submitList(list)

                    }
                }

            })
        }

    }

    private fun onDeviceMoreClick(deviceMore: Device) {
        val gson = Gson()
        // The device is handed to the dialog as a Gson JSON string, and the dialog is shown only
        // while a fragmentManager is attached.
        val json = gson.toJson(deviceMore)
        val showDeviceMoreFragment = DeviceMoreFragment.newInstance(json)
        fragmentManager?.let { showDeviceMoreFragment.show(it, "test") }
    }

    private fun onDeviceSelected(device: Device) {
        sharedViewModel.setSelectedDevice(device)
        sharedViewModel.disableDrawer(true)
    }

    private fun onDeviceCheckboxClick(deviceCheck: Device) {
        viewModel.changeDeviceActivation(deviceCheck)
    }

    private fun setListeners() {
        fabAddNewDevice.setOnClickListener {
            context?.startActivity(Intent(context, AddEditObjectActivity::class.java))
        }
    }

    private fun setupSearch() {
        etSearchDevice.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Non-empty text filters the full devicesList by name ignoring case, e.g. "tru"
                // matches "Truck 7". Clearing the field submits the whole devicesList, not the
                // current chunk.
                if (s != null && !s.isEmpty()) {
                    // Filter by name off the main thread, case-insensitively
                    doAsync {
                        val filteredList = viewModel.devicesList.filter { device ->
                            device.name!!.toLowerCase().contains(s.toString().toLowerCase())
                        }.toMutableList()

                        // The list filtered in the background is submitted to the adapter from the
                        // UI thread.
                        uiThread {
                            adapter.submitList(filteredList)

                        }
                    }
                } else {
                    adapter.submitList(viewModel.devicesList)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    private fun setObservers() {
        sharedViewModel.getSelectedGroup().observe(viewLifecycleOwner, Observer<DevicesCallResult> { group ->
            // A devices update of the group shown leaves a search in progress as it is.
            val searching = etSearchDevice.text.isNotEmpty() && group.id == viewModel.currentGroupId
            viewModel.setCurrentDevicesGroup(group)
            if (searching) return@Observer
            // Large groups are split into chunks that are shown page by page
            if (group.items.size > 151) {
                doAsync {
                    var dividedList = group.items.chunked(150)

                    uiThread {
                        // The chunks are set on the UI thread before they are shown, so the scroll
                        // listener reads a matching chunk list; a new group shows its first chunk.
                        it.viewModel.setChunkedList(dividedList)
                        it.adapter.submitList(it.viewModel.getNewChunkedList(it.viewModel.selectedChunkedListPart))
                    }
                }

            } else {
                adapter.submitList(group.items)
            }

        })

        // Error strings are turned into readable text by NetworkingHelper before being shown in
        // flRootParent; these two observers use the fragment itself as lifecycle owner.
        viewModel.errorMessageObserver().observe(this, Observer<String> { string ->
            DialogsHelper.notifyUserInView(context, 500, flRootParent, NetworkingHelper.getRightErrorMessage(string))
        })

        viewModel.successObserver().observe(this, Observer<Device> { device ->
            sharedViewModel.deviceActive.value = device
            DialogsHelper.notifyUserInView(context, 200, flRootParent, "Request was successful")
        })
    }
}
