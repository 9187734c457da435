/*
 * Shows the rotating icon set as a four-column grid in the same way as the plain icon tab, but
 * tags each tap with "rotating". onCreateView sets up the layout and the adapter, and observation
 * starts later in onActivityCreated, so submitList never reaches an uninitialized adapter. Both
 * tabs read the same activity-scoped view model and take different groups from the same update.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.IconSelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels.IconSelectViewModel
import android.gpswox.com.gpswoxclientv3.utils.adapters.Decorators.GridSpacingItemDecoration
import android.gpswox.com.gpswoxclientv3.utils.adapters.RotatingIconSelectAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.fragment_rotating_icons.view.*

class RotatingIconsFragment: Fragment() {

    private lateinit var adapter: RotatingIconSelectAdapter
    private lateinit var rootView: View
    // Lazy, so the activity lookup happens at the first tap or when observers are set. activity!!
    // throws if the fragment is detached at that point.
    private val viewModel: IconSelectViewModel by lazy {
        ViewModelProviders.of(activity!!)
            .get(IconSelectViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_rotating_icons, container, false)

        setupRc()
        return rootView
    }

    private fun setupRc(){
        adapter = RotatingIconSelectAdapter() {
            // Both tabs call the same method, so KEY_TYPE is the only entry that marks which icon
            // set the id belongs to.
            val map  = HashMap<Int, String>()
            map[IconSelectActivity.KEY_TYPE] = "rotating"
            map[IconSelectActivity.KEY_ID] = it.toString()
            viewModel.setSelectedIconIdForResult(
                map
            )
        }
        rootView.rcRotatingIcons.layoutManager = GridLayoutManager(context, 4)
        //add space between grid-item
        rootView.rcRotatingIcons.addItemDecoration(
            GridSpacingItemDecoration(4, 50, true)
        )
        rootView.rcRotatingIcons.adapter = adapter

    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setObservers()
    }


    private fun setObservers(){
        // Logs the current selected id at error level each time observers are registered; it does
        // not change what the grid shows.
        Log.e("iconId", viewModel.getSelectedIconId().toString())
        // viewLifecycleOwner ties the observer to this view, so it stops with the view and a
        // rebuilt view registers a fresh one.
        viewModel.observeIconsInfo().observe(viewLifecycleOwner, Observer{
            adapter.submitList(it.deviceIconsGrouped.rotating)
        })
    }
}
