/*
 * Hosts the object setup screen: inflates a layout of three cards and, once the activity exists,
 * wires each card to open a DetailedSetupListFragmentDialog built from a fixed integer (1, 2 or
 * 3). The inflated root view is kept in a field because the click wiring runs in a later lifecycle
 * callback.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.objects

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.DetailedSetupListFragmentDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

class ObjectSetupFragment : Fragment() {
    companion object {
        fun newInstance() = ObjectSetupFragment()
    }

    /**
     * Set in onCreateView and read by setListeners, so listener setup must run after inflation or
     * the lateinit access throws.
     */
    private lateinit var rootView: View
    private lateinit var viewModel: ObjectSetupViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.object_setup_fragment, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ObjectSetupViewModel::class.java)
        setListeners()
    }

    private fun setListeners() {
        rootView.findViewById<CardView>(R.id.cvBtnObjectsGroups).setOnClickListener {
            openFragmentDialog(1)
        }

        rootView.findViewById<CardView>(R.id.cvBtnDrivers).setOnClickListener {
            openFragmentDialog(2)

        }

        rootView.findViewById<CardView>(R.id.cvBtnEvents).setOnClickListener {
            openFragmentDialog(3)
        }
    }

    /**
     * Shows the dialog under the tag "detailedScreen". When fragmentManager is null, as when the
     * fragment is not attached, the click does nothing.
     */
    private fun openFragmentDialog(type: Int) {
        val detailedScreen = DetailedSetupListFragmentDialog.newInstance(type)
        val transaction = fragmentManager?.beginTransaction()
        if (transaction != null) {
            detailedScreen.show(transaction, "detailedScreen")
        }
    }
}
