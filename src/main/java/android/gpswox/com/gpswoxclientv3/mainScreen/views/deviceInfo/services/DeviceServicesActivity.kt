/*
 * Shows one device's services in a list and lets the user add, edit or delete them. onCreate sets
 * up the buttons, the RecyclerView and the LiveData observers once. onResume fetches again each
 * time the screen returns to the foreground, so changes made on the add/edit screen appear on
 * return. Results and errors reach the screen only through the two observed LiveData streams.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServiceAddEditActivity
import android.gpswox.com.gpswoxclientv3.utils.adapters.ServiceEditAdapter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_device_services.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class DeviceServicesActivity : AppCompatActivity() {

    private lateinit var adapter: ServiceEditAdapter

    /**
     * Lazy, so the provider is asked only after the activity exists; the same view model instance
     * is returned across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(ServicesViewModel::class.java)
    }

    companion object {
        const val DEVICE_ID = "device_id_key"
        const val SERVICE_DATA = "service_data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_services)
        prepareControls()
        prepareRv()
        setObserver()
    }

    override fun onResume() {
        super.onResume()

        // Without extras the activity finishes; otherwise the id is read under the literal key
        // "device_id_", not under DEVICE_ID.
        intent.extras?.run {
            viewModel.fetchServices(getInt("device_id_"))
        } ?: finish()
    }

    private fun prepareControls() {
        fabAdd.setOnClickListener {
            // Passes the id stored by the last fetchServices call, which is 0 before any fetch.
            startActivity<ServiceAddEditActivity>(
                DEVICE_ID to viewModel.deviceId
            )
        }

        fabExit.setOnClickListener {
            finish()
        }
    }

    private fun prepareRv() {
        pbLoader.setVisible()

        // The first lambda opens the editor with the service as a JSON string plus its own
        // deviceId; the second forwards deletion to the view model.
        adapter = ServiceEditAdapter({
            startActivity<ServiceAddEditActivity>(
                SERVICE_DATA to Gson().toJson(it),
                DEVICE_ID to it.deviceId
            )
        }, { selectedService ->
            viewModel.deleteService(selectedService)
        })

        rvServices.run {
            layoutManager =
                LinearLayoutManager(this@DeviceServicesActivity, RecyclerView.VERTICAL, false)
            adapter = this@DeviceServicesActivity.adapter
        }
    }

    private fun setObserver() {
        viewModel.observeErrorMessage().observe(this, Observer {
            toast(it)
        })

        viewModel.observeServicesList().observe(this, Observer { servicesList ->
            pbLoader.setGone()
            // An empty list shows the no-data text and leaves the adapter's previous items in
            // place, only hidden.
            if (servicesList.isNotEmpty()) {
                rvServices.setVisible()
                tvNoData.setGone()
                adapter.submitList(servicesList)
            } else {
                tvNoData.setVisible()
                rvServices.setGone()
            }
        })
    }

}
