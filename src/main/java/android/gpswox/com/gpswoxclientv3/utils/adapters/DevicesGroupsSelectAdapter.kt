/*
 * Lists device groups with their title and device count, for choosing a group. A tap on a row
 * passes the group itself to listener, while the "more" icon passes a copy made by
 * getDeviceGroupAsNew to listenerMore. onBindViewHolder supplies both callbacks to each ViewHolder
 * on every bind. DIFF_CALLBACK finds the changes between submitted lists.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.devices.DevicesCallResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.item_devices_group.view.*

class DevicesGroupsSelectAdapter (private val listener: (DevicesCallResult) -> Unit, private val listenerMore: (DevicesCallResult) -> Unit) : androidx.recyclerview.widget.ListAdapter<DevicesCallResult, DevicesGroupsSelectAdapter.ViewHolder> (DIFF_CALLBACK){

    companion object {

        /**
         * Groups match by id; contents count as unchanged while the title and the devices' ids are
         * equal.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<DevicesCallResult> =
            object : DiffUtil.ItemCallback<DevicesCallResult>() {

                override fun areItemsTheSame(
                    oldItem: DevicesCallResult,
                    newItem: DevicesCallResult
                ): Boolean {
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: DevicesCallResult,
                    newItem: DevicesCallResult
                ): Boolean {
                    // The id lists are compared in order, so items with ids [1, 2] against [2, 1]
                    // count as changed, and the row is rebound.
                    return oldItem.title == newItem.title && oldItem.items.map { it.id } == newItem.items.map { it.id }
                }
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_devices_group, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val deviceGroup: DevicesCallResult = getItem(position)
        holder.bindData(deviceGroup, listener, listenerMore)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(deviceGroupItem: DevicesCallResult, listener: (DevicesCallResult) -> Unit, listenerMore: (DevicesCallResult) -> Unit) {
            itemView.tvGroupName.text = deviceGroupItem.title
            // The count is the size of items, so a group of 3 devices shows the label, then " : ",
            // then 3.
            itemView.tvDevicesCount.text = "${itemView.context.getString(R.string.devices)} : ${deviceGroupItem.items.size}"
            itemView.setOnClickListener{
                // Receives the same object the adapter holds, so any change made to it also
                // changes the list's item.
                listener(deviceGroupItem)
            }

            // The "more" action gets a detached copy of the group
            itemView.ivGroupItemMore.setOnClickListener{
                listenerMore(getDeviceGroupAsNew(deviceGroupItem))
            }


        }
    }

    // Serializes the group to JSON with Gson and parses it back, which builds a new object graph.
    // Only the fields Gson writes survive, so transient or excluded fields come back with default
    // values.
    fun getDeviceGroupAsNew(deviceGroupItem:DevicesCallResult):DevicesCallResult{
        val json = Gson().toJson(deviceGroupItem)
        return Gson().fromJson(json, DevicesCallResult::class.java)
    }


}
