/*
 * Shows the event list for whichever device the activity-wide shared view model reports as
 * selected, and loads more events as the user scrolls. onCreateView inflates the layout and
 * attaches the adapter. onActivityCreated then registers observers. A valid device selection sets
 * the title and listeners, then asks the fragment's own view model for that device's events.
 * Results, next pages and error messages come back through that view model's observables, which
 * update the adapter, the loader and the empty-state text.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceEvents

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceEvents.viewmodelRepository.DeviceEventsViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.ToolsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.gpswox.com.gpswoxclientv3.utils.adapters.NotificationsAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.device_events_fragment.view.*

import org.jetbrains.anko.support.v4.toast

class DeviceEventsFragment : Fragment() {

    private lateinit var rootView: View
    /**
     * Scoped to this fragment, so paging state lives only as long as the fragment.
     */
    private val viewModel: DeviceEventsViewModel by lazy { ViewModelProviders.of(this).get(DeviceEventsViewModel::class.java) }
    /**
     * Scoped to the host activity, so the selected device is shared with other fragments there;
     * first read in onActivityCreated, when the activity is attached.
     */
    private val sharedViewModel: MainFragmentsSharedViewModel by lazy { ViewModelProviders.of(activity!!).get(MainFragmentsSharedViewModel::class.java) }
    private lateinit var eventsAdapter: NotificationsAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView must be set before prepareRv, which reads it.
        rootView = inflater.inflate(R.layout.device_events_fragment, container, false)
        prepareRv()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers use viewLifecycleOwner, so they stop updating once this fragment's view is
        // destroyed.
        setObservers()
    }

    private fun prepareRv() {
        // The click lambda is empty, so tapping an event does nothing.
        eventsAdapter = NotificationsAdapter { }
        rootView.rcDeviceEvents.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rootView.rcDeviceEvents.adapter = eventsAdapter
    }

    private fun setObservers() {
        sharedViewModel.observeSelectedDevice().observe(viewLifecycleOwner, Observer {
            // A null device or an id of 0 counts as no selection: the bottom navigation is hidden,
            // and no events are requested.
            if (it != null && it.id != 0) {
                setDeviceTitle(it)
                setListeners(it)
                // Each new selected device re-registers the click and scroll listeners on the same
                // views (replacing the earlier ones) before its events are requested.
                viewModel.getDeviceEvents(it.id)
            }else sharedViewModel.showBottomNavigation(false)
        })

        viewModel.observeErrorMessage().observe(viewLifecycleOwner, Observer { message ->
            if (message == "response_just_error") {
                toast(getString(R.string.something_wrong))
            } else {
                toast(message)
            }
        })

        viewModel.observeDeviceEventsList().observe(viewLifecycleOwner, Observer {
            // The loader is hidden on every emission, whether or not the list has items.
            rootView.pbEventLoader.visibility = View.GONE
            if (it != null && it.size > 0) {
                Log.e("lis","submited list, size "+it.size)
                rootView.tvNoEvents.visibility = View.GONE
                rootView.pbEventLoader.visibility = View.GONE
                eventsAdapter.submitList(it)
            } else {
                Log.e("lis","submited list null")
                // An empty or null list shows the empty-state text and clears the adapter's
                // items, so no earlier device's events stay.
                rootView.tvNoEvents.visibility = View.VISIBLE
                eventsAdapter.submitList(it)
            }
        })
    }

    private fun setListeners(dev: Device) {
        // Opens ToolsActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the current activity.
        rootView.fabMoreEvents.setOnClickListener {
            startActivity(Intent(requireActivity(), ToolsActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            activity?.finish()
        }

        // Load the next page once the list is scrolled to the bottom. The scroll view holds one
        // listener, so a later selection replaces it, and it goes with the view.
        rootView.nsvDeviceEventsContainer.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            if (rootView.nsvDeviceEventsContainer.getChildAt(rootView.nsvDeviceEventsContainer.childCount - 1).bottom
                .minus(rootView.nsvDeviceEventsContainer.height + rootView.nsvDeviceEventsContainer.scrollY) == 0
            ) {
                // While a page is loading, more bottom-scroll events are ignored, so only one
                // request runs at a time.
                if (viewModel.isLoadingNewEvents()) {
                    return@OnScrollChangeListener
                } else {
                    viewModel.getNextPage()
                    rootView.pbEventLoader.visibility = View.VISIBLE
                }
            }
        })

    }

    private fun setDeviceTitle(dev: Device) {
        // The title is the device name and the localized word, separated by a space.
        rootView.tvDeviceNameEvents.text = "${dev.name} ${getString(R.string.events)}"
    }


    companion object {
        /**
         * Takes no arguments; the device comes from the shared view model instead.
         */
        fun newInstance(): DeviceEventsFragment {
            return DeviceEventsFragment()
        }
    }
}
