/*
 * Shows a bottom sheet with two horizontal lists, map types and map utilities, both fed by a view
 * model tied to the host activity. Map-type taps send the item's type to the view model, and
 * utility taps send the whole item. The utilities adapter is built once in onCreateView, while
 * onActivityCreated observes the view model and pushes each new list into the views inflated
 * earlier.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.map

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.utils.adapters.MultiSelectImagesAdapter
import android.gpswox.com.gpswoxclientv3.utils.adapters.SelectableImageAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_map_type.view.*

class MapTypeFragment : BottomSheetDialogFragment() {

    private var mContext: Context? = null
    lateinit var mView: View
    // Scoped to the activity, so fragments that fetch it with the same activity share one
    // instance; activity!! throws if this fragment is detached when first accessed.
    private val mMainFragmentsSharedViewModel: MainFragmentsSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainFragmentsSharedViewModel::class.java)
    }

    lateinit var utilitiesAdapter: MultiSelectImagesAdapter

    companion object {
        val TAG: String = MapTypeFragment::class.java.simpleName
        fun newInstance(): MapTypeFragment {
            return MapTypeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onActivityCreated's observers write into mView, which is safe only because onCreateView
        // always runs before it.
        mView = inflater.inflate(R.layout.fragment_map_type, container, false)
        mContext = context
        mView.rcMapType.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )

        mView.rcUtilities.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )

        // Must run before the assignment below, since utilitiesAdapter is lateinit and reading it
        // unset throws.
        setupUtilitiesAdapter()

        Log.e(TAG, "mapTypeFragment")

        mView.rcUtilities.adapter = utilitiesAdapter

        return mView
    }

    private fun setupUtilitiesAdapter() {
        // Adapter is created with no items; its contents arrive later through the utilities
        // observer.
        utilitiesAdapter = MultiSelectImagesAdapter {
            Log.e(TAG, "selectedItem: ${it.imageId}")
            mMainFragmentsSharedViewModel.updateUtilitiesSelections(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mMainFragmentsSharedViewModel.getMapTypesList().observe(this, Observer {
            // Every emission builds a fresh adapter over the new list instead of updating the old
            // one.
            mView.rcMapType.adapter = SelectableImageAdapter(it) { selectedItem ->
                mMainFragmentsSharedViewModel.setMapType(selectedItem.type)
            }
        })
        mMainFragmentsSharedViewModel.getMapUtilitiesList().observe(this, Observer {
            // Clearing first means, for an adapter that diffs like ListAdapter, the next list is
            // bound in full rather than compared with the previous one.
            utilitiesAdapter.submitList(null)
            utilitiesAdapter.submitList(it)
        })
    }

}
