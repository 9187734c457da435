/*
 * Shows one history log entry full screen, reading it from a view model shared with the hosting
 * activity. onCreateView inflates the layout, attaches the attribute list and wires the close
 * button. onActivityCreated then starts observing the selected log. Each non-null log fills the
 * text fields and the attribute list, while a null log dismisses the dialog. onDestroy resets the
 * shared logClicked flag.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.log

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.HistoryDetailsViewModel
import android.gpswox.com.gpswoxclientv3.models.history.historyMessages.Data
import android.gpswox.com.gpswoxclientv3.utils.adapters.LogAttrAdapter
import android.gpswox.com.gpswoxclientv3.utils.helpers.LocationHelper
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton

class LogDialogFragment : DialogFragment() {

    private lateinit var rootView: View
    private val rvAdapter: LogAttrAdapter =
        LogAttrAdapter()

    companion object {

        fun newInstance(): LogDialogFragment {
            return LogDialogFragment()
        }
    }

    /**
     * Scoped to the activity, so this is the instance other screens write the selected log into;
     * the first access needs the fragment attached, or activity!! throws.
     */
    private val sharedViewModel: HistoryDetailsViewModel by lazy {
        ViewModelProviders.of(activity!!)[HistoryDetailsViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Safe calls, because dialog is null when the fragment is shown as an embedded view rather
        // than as a dialog.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimations
        rootView = inflater.inflate(R.layout.fragment_log_dialog, container, false)
        setupRc()
        setNavigation()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered here rather than in onCreateView's setup helpers, once rootView exists and
        // viewLifecycleOwner is available.
        setObservers()
    }

    override fun onStart() {
        super.onStart()
        // Runs once the dialog's window exists, stretching it to fill the screen in both
        // directions.
        if (dialog != null) {
            dialog!!.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reset on every destroy path: fabClose, a null selection or the system.
        sharedViewModel.logClicked = false
    }

    private fun setNavigation() {
        rootView.findViewById<FloatingActionButton>(R.id.fabClose).setOnClickListener {
            dismiss()
        }
    }

    private fun setupRc() {
        rootView.findViewById<RecyclerView>(R.id.rvLogAttr).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.rvLogAttr).adapter = rvAdapter
    }

    private fun setObservers(){

        sharedViewModel.observeSelectedLog().observe(viewLifecycleOwner, Observer {
            // A null value closes the dialog; any later non-null value refills every field and
            // replaces the attribute list.
            if (it != null){
                prepareView(it)
                Toast.makeText(requireActivity(), it.time, Toast.LENGTH_SHORT).show()
            }else{
                dismiss()
            }
        })
    }

    private fun prepareView(data: Data) {

        rootView.findViewById<TextView>(R.id.tvLogTime).text = data.time
        rootView.findViewById<TextView>(R.id.tvLogAddress).text = LocationHelper.getAddress(context, LatLng(data.latitude, data.longitude))

        // Opens the log position in Google Maps
        rootView.findViewById<LinearLayout>(R.id.llLogAddressContainer).setOnClickListener {
            // For example, latitude 54.6 and longitude 25.3 give geo:54.6,25.3?q=54.6,25.3&z=15, a
            // pin at that point at zoom level 15.
            val uri = Uri.parse("geo:" + data.latitude + "," + data.longitude + "?q=" + data.latitude + "," + data.longitude + "&z=15")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.google.android.apps.maps")
            startActivity(intent)
        }

        rootView.findViewById<TextView>(R.id.tvLogDistance).text = data.distance.toString()
        rootView.findViewById<TextView>(R.id.tvLogSpeed).text = data.speed.toString()
        rootView.findViewById<TextView>(R.id.tvLogProtocol).text = data.protocol

        // Feeds the adapter attached in setupRc, so the RecyclerView lists this log's extra
        // attributes.
        rvAdapter.submitList(data.otherArr)
    }

    /**
     * Supplies the full-screen style when the dialog is built, alongside the window sizing in
     * onStart.
     */
    override fun getTheme(): Int {
        return R.style.FullScreenDialogStyle
    }
}
