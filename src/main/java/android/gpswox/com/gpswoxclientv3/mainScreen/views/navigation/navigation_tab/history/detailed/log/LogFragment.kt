/*
 * Shows a device's history messages as a paged list plus a summary card, driven by a view model
 * shared through the hosting activity. onCreateView inflates the layout, builds the adapter and
 * registers a scroll listener. onActivityCreated then attaches the observers, which must come
 * after because DataObserver writes into rcAdapter and the spinner. Reaching the bottom of the
 * scroll container asks the view model for the next page, and tapping a row stores it as the
 * selected log and opens a dialog.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.log

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.gpswox.com.gpswoxclientv3.models.history.HistoryResponse
import android.gpswox.com.gpswoxclientv3.utils.adapters.DataLogAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_log.view.*

class LogFragment : Fragment() {

    private lateinit var rootView: View
    // Scoped to the activity, so other fragments of the same activity get the same instance;
    // activity!! throws if the fragment is detached.
    private val sharedViewModel: HistoryDetailsViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HistoryDetailsViewModel::class.java)
    }
    lateinit var rcAdapter: DataLogAdapter
    private lateinit var scrollListener: ViewTreeObserver.OnScrollChangedListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_log, container, false)
        prepareRc()
        setupListeners()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObservers()
    }

    private fun setupListeners() {
        // Fetch the next page of messages once the list is scrolled to the bottom
        scrollListener = ViewTreeObserver.OnScrollChangedListener {
            // The last child's bottom equals height plus scrollY only at the end of the scroll.
            // For example, bottom 2000, height 800 and scrollY 1200 give a diff of 0.
            val view = rootView.nsvLogContainer.getChildAt(rootView.nsvLogContainer.childCount - 1)
            val diff = view.bottom - (rootView.nsvLogContainer.height + rootView.nsvLogContainer.scrollY)
            if (diff == 0) {
                // The isLoading check keeps repeated scroll events at the bottom from starting
                // overlapping fetches.
                if (!sharedViewModel.isLoading) {
                    rootView.pbLoading.visibility = View.VISIBLE
                    sharedViewModel.fetchDeviceMessages()
                }
            }
        }
        rootView.nsvLogContainer.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onDestroyView() {
        // The listener sits on the window's tree observer, which outlives this view.
        rootView.nsvLogContainer.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onDestroyView()
    }

    private fun prepareRc() {
        rcAdapter = DataLogAdapter { data ->
            if (!sharedViewModel.logClicked) {
                sharedViewModel.logClicked = true
                // Stored before the dialog is shown so the dialog can read the selection from the
                // shared view model.
                sharedViewModel.setSelectedLog(data)
                val newFragment = LogDialogFragment.newInstance()
                fragmentManager?.beginTransaction()?.let { newFragment.show(it, "detailedLog") }
            }
        }
        rootView.rcLog.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rootView.rcLog.adapter = rcAdapter
    }

    private fun setObservers() {
        sharedViewModel.observeHistoryMessagesData()
            .observe(viewLifecycleOwner, DataObserver(this))
        sharedViewModel.observeHistoryResponse()
            .observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                it?.let {
                    setCardInfo(it)
                }
            })
    }

    private fun setCardInfo(data: HistoryResponse) {
        rootView.tvDistanceSum.text = data.distanceSum
        rootView.tvTopSpeed.text = data.topSpeed
        rootView.tvMoveDuration.text = data.moveDuration
        rootView.tvStopDuration.text = data.stopDuration
        rootView.tvFuelConsumption.text = data.fuelConsumption
    }

}
