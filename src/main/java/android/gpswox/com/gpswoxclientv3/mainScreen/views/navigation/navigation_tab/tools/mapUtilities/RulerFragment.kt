/*
 * Shows the ruler's controls over the map: a delete button that clears the placed markers, and a
 * label bound to the shared view model's distance.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapUtilities

import android.gpswox.com.gpswoxclientv3.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.floatingactionbutton.FloatingActionButton

class RulerFragment : Fragment() {

    private lateinit var rootView: View

    private val sharedViewModel: MapUtilitiesSharedViewModel by lazy {
        // Requested from the activity, not the fragment, so this is the same instance that gets
        // markers from MapUtilitiesActivity. activity!! throws if the fragment is detached; the
        // first read is in onActivityCreated.
        ViewModelProviders.of(activity!!).get(MapUtilitiesSharedViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_ruler, container,false).also {
            // Kept so the listener and observer can find their views after onCreateView returns.
            rootView = it
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObservers()
        setListeners()
    }

    private fun setListeners() {
        rootView.findViewById<FloatingActionButton>(R.id.fabDelete)
            .setOnClickListener {
                sharedViewModel.clearMarkers()
            }
    }

    private fun setObservers() {
        // Tied to the view's lifecycle, so the observer is dropped when this view is destroyed and
        // a recreated view gets a fresh one. A null distance, such as after clearing, shows the
        // prompt.
        sharedViewModel.observeDistance().observe(viewLifecycleOwner, Observer {
            val text = if(it != null) "Distance: $it" else "Select at least 2 points"
            rootView.findViewById<TextView>(R.id.tvDistance).text = text
        })
    }
}
