/*
 * Shows a vertical timeline of history items taken from a view model shared with the host
 * activity, and opens the history map when an item is tapped. onCreateView builds the list and its
 * adapter. onActivityCreated then attaches an observer that hands each emitted list to that
 * adapter. A tap stores the item in the shared view model before navigating, so the map screen can
 * read the selection.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.route

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.gpswox.com.gpswoxclientv3.utils.adapters.HistoryTimelineAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_route.view.*

class RouteFragment : Fragment() {

    private lateinit var rootView: View
    private lateinit var adapter: HistoryTimelineAdapter
    // The view model is scoped to the activity, so other fragments of that activity get the same
    // instance. activity!! throws if first accessed while detached.
    private val sharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HistoryDetailsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_route, container, false)
        initRc()
        return rootView
    }

    private fun initRc() {
        adapter = HistoryTimelineAdapter {
            sharedViewModel.selectedRouteItem(it)
            findNavController().navigate(R.id.historyMapFragment)
        }
        rootView.rcHistoryTimeline.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rootView.rcHistoryTimeline.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onCreateView runs before this, so the adapter is already initialized when the observer
        // first delivers a list.
        setObservers()
    }

    private fun setObservers() {
        // Tying the observer to viewLifecycleOwner stops updates once the view is destroyed. This
        // keeps them from reaching a discarded RecyclerView.
        sharedViewModel.observeItemsForTimeline().observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })
    }

}
