/*
 * Shows devices as a checklist, one CheckBox per device labelled with its name. Each tick is
 * written straight back into the submitted Device objects. On a change, selected takes the new
 * state, and when device_data is present its active value is recomputed by getRightStatus. Whoever
 * submitted the list can read the choices from those same objects.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class GroupDevicesSelectAdapter(private val listener: (Device) -> Unit) : ListAdapter<Device, GroupDevicesSelectAdapter.ViewHolder>(DIFF_CALLBACK) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_device_selection_in_group, parent, false)
            )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), listener)
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(dev: Device, listener: (Device) -> Unit){
            itemView.findViewById<CheckBox>(R.id.cbDeviceInGroup).apply {
                text = dev.name
                // The old listener is detached before isChecked is set. Otherwise, restoring this
                // device's state on a recycled row would fire the previous device's listener and
                // overwrite its selection.
                setOnCheckedChangeListener(null)
                isChecked = dev.selected
            }
            itemView.findViewById<CheckBox>(R.id.cbDeviceInGroup).setOnCheckedChangeListener { _, isChecked -> 
                dev.device_data?.active = getRightStatus(dev.device_data?.active, isChecked)
                dev.selected = isChecked
            }
         }
         // A device without an active status is always stored as inactive
         fun getRightStatus(active: Int?, checked: Boolean): Int {
             if(active==null) return 0
             // A known status follows the box: active 0 with checked true gives 1, and active 1
             // with checked false gives 0.
             return if(checked) 1 else 0
         }
    }
    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<Device> = object : DiffUtil.ItemCallback<Device>() {
            override fun areItemsTheSame(oldItem: Device, newItem: Device): Boolean {
                return oldItem == newItem
            }

            // Content is judged by name alone, so a change only to selected or device_data does
            // not rebind the row.
            override fun areContentsTheSame(oldItem: Device, newItem: Device): Boolean {
                return oldItem.name == newItem.name
            }
        }
    }
}
