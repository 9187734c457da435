/*
 * A ListAdapter over a device's service Data rows. onCreateViewHolder inflates item_service_edit,
 * and bindData writes the name and expiry text and sends taps on the two buttons to the callbacks
 * given in the constructor. Each list passed to submitList is compared with the previous one
 * through DIFF, so only changed rows are rebound.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.services.Data
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_service_edit.view.*

/**
 * The services of a device with edit and delete buttons; the second line tells when the service
 * expires.
 */
class ServiceEditAdapter(
    private val onEditClick: (Data) -> Unit,
    private val onDeleteClick: (Data) -> Unit
) : ListAdapter<Data, ServiceEditAdapter.ViewHolder>(DIFF) {

    // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
    // lets the root's layout params apply.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service_edit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem reads from the list last given to submitList.
        holder.bindData(getItem(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: Data) {
            with(itemView) {
                // Called on every bind, so a recycled view always shows its edit button, whatever
                // state it was left in.
                fabEdit.show()
                tvServiceName.text = item.name
                tvExpirationDate.text = item.expires
                // Both listeners are set again on each bind and capture this item, so a recycled
                // view never reports the row it showed before.
                fabEdit.setOnClickListener {
                    onEditClick(item)
                }
                fabDelete.setOnClickListener {
                    onDeleteClick(item)
                }
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Data>() {
            // Rows are the same service when their ids match; areContentsTheSame then uses equals
            // to decide whether that row needs rebinding.
            override fun areItemsTheSame(oldItem: Data, newItem: Data) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Data, newItem: Data) = oldItem == newItem
        }
    }
}
