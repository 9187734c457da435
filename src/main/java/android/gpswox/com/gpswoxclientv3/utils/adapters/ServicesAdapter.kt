/*
 * A read-only ListAdapter that inflates item_service and writes each Service's name and value into
 * two text views. It has no click handling. Each list passed to submitList is diffed with
 * DIFF_CALLBACK, so only rows whose identity or contents changed are updated.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.devices.Service
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_service.view.*

/**
 * Read-only list of a device's services in the device info panel: name and value.
 */
class ServicesAdapter : ListAdapter<Service, ServicesAdapter.ViewHolder>(DIFF_CALLBACK) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false; RecyclerView adds the view to the list itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(service: Service) {
            // Both texts are overwritten on every bind, so a recycled view never keeps an older
            // service's values.
            itemView.tvServiceName.text = service.name
            itemView.tvServiceValue.text = service.value
        }
    }

    companion object {
        /**
         * Unlike the private DIFF objects of the other adapters here, this callback is public.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Service>() {
            // Identity needs both id and name to match. A service renamed under the same id
            // therefore counts as a different item and is removed and inserted rather than
            // rebound.
            override fun areItemsTheSame(oldItem: Service, newItem: Service) =
                oldItem.id == newItem.id && oldItem.name == newItem.name

            // For two items that share id and name, equals decides whether the value line must be
            // redrawn.
            override fun areContentsTheSame(oldItem: Service, newItem: Service) = oldItem == newItem
        }
    }
}
