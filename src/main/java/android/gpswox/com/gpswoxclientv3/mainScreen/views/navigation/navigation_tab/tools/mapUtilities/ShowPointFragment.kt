/*
 * Shows a map point as editable latitude and longitude fields plus an address card, and lets the
 * user type new coordinates. Each value from the shared view model's observed point fills both
 * fields and, when not null, looks up the address and enables a card that opens the point in
 * Google Maps. The search button parses and checks the two fields, then passes a valid pair to the
 * view model through setShowPointCoordinates.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapUtilities

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.utils.helpers.LocationHelper
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.synthetic.main.fragment_show_point.view.*

class ShowPointFragment : Fragment() {
    private lateinit var rootView: View

    // Scoped to the host activity, so fragments of that activity asking for this class get the
    // same instance; the lazy delegate delays the activity lookup until setObservers first uses
    // it.
    private val sharedViewModel: MapUtilitiesSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MapUtilitiesSharedViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_show_point, container, false)

        return rootView
    }

    // Observers and listeners are attached only here, after onCreateView has set rootView, because
    // both touch its child views.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setObservers()
        setListeners()
    }

    private fun setObservers() {
        // Using viewLifecycleOwner stops the updates once the fragment's view is destroyed.
        sharedViewModel.observeShowPointValue().observe(viewLifecycleOwner, Observer { latLng ->
            setEtFields(latLng)
            setAddress(latLng)
        })
    }

    // A null point writes the text "null" into both fields.
    private fun setEtFields(latLng: LatLng?) {
        rootView.etLat.setText(latLng?.latitude.toString())
        rootView.etLng.setText(latLng?.longitude.toString())
    }

    private fun setListeners() {
        rootView.fabSearch.setOnClickListener {
            val lat = rootView.etLat.text.toString().toDoubleOrNull()
            val lng = rootView.etLng.text.toString().toDoubleOrNull()

            Log.e("latLng", "lat: $lat lng: $lng")

            if (lat != null && lng != null && LocationHelper.isLatLngValid(lat, lng)) {
                val latLng = LatLng(lat, lng)
                sharedViewModel.setShowPointCoordinates(latLng)
            } else {
                // Nothing is sent to the view model when either value fails to parse or to
                // validate.
                return@setOnClickListener Toast.makeText(requireActivity(), "Lat lng not valid", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The click listener is replaced for each new point, so the card always opens the most recent
    // coordinates.
    private fun setAddress(latLng: LatLng?) {
        latLng?.let {
            val address = LocationHelper.getAddress(context, latLng)
            rootView.tvAddress.text = address
            rootView.cvBtnAddress.visibility = View.VISIBLE

            // Opens the point in the Google Maps app
            rootView.cvBtnAddress.setOnClickListener {
                val gmmIntentUri: Uri =
                    Uri.parse("geo:${latLng.latitude},${latLng.longitude}?q=${latLng.latitude},${latLng.longitude}?z=8")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                startActivity(mapIntent)
            }
        }
    }
}
