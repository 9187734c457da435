/*
 * Shows the plain icon set as a four-column grid and sends a tapped icon to a view model shared
 * with the hosting activity. onCreateView inflates the layout and builds the adapter, and
 * onActivityCreated starts observing icon data after that, so the adapter exists before the first
 * list arrives. A tap becomes a two-entry map handed to the view model, and that call is where the
 * selection leaves this fragment.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.IconSelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels.IconSelectViewModel
import android.gpswox.com.gpswoxclientv3.utils.adapters.Decorators.GridSpacingItemDecoration
import android.gpswox.com.gpswoxclientv3.utils.adapters.IconSelectAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.fragment_icons.view.*

class IconsFragment: Fragment() {

    // Scoped to the activity, so this fragment, the rotating tab and the activity share one
    // instance. It is resolved on first use and throws if the fragment is not attached at that
    // moment.
    private val viewModel: IconSelectViewModel by lazy {
        ViewModelProviders.of(activity!!).get(IconSelectViewModel::class.java)
    }

    private lateinit var adapter: IconSelectAdapter
    private lateinit var rootView: View


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_icons, container, false)

        setupRc()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setObservers()
    }

    private fun setupRc(){
        adapter = IconSelectAdapter {
            // KEY_TYPE and KEY_ID carry the icon kind and the tapped id; this tab sends "icon", the
            // rotating tab sends "rotating".
            val map  = HashMap<Int, String>()
            map[IconSelectActivity.KEY_TYPE] = "icon"
            map[IconSelectActivity.KEY_ID] = it.toString()
            // The id is stored as text, so a tap that gives 12 puts "12" under KEY_ID.
            viewModel.setSelectedIconIdForResult(
                map
            )
        }
        rootView.rcIcons.layoutManager = GridLayoutManager(context, 4)
        //add space between grid-item
        rootView.rcIcons.addItemDecoration(
            GridSpacingItemDecoration(4, 50, true)
        )
        rootView.rcIcons.adapter = adapter

    }

    private fun setObservers(){
        // Bound to the view's lifecycle, so the observer is removed when the view is destroyed and
        // a recreated view does not stack a second one.
        viewModel.observeIconsInfo().observe(viewLifecycleOwner, Observer{
            // Only the icon group of each update is shown here; the rotating group is left to the
            // other tab.
            adapter.submitList(it.deviceIconsGrouped.icon)

        })
    }
}
