/*
 * Displays TaskData items as RecyclerView rows. Lists arrive through ListAdapter's submitList, and
 * DIFF_CALLBACK decides which rows changed. For each row, onCreateViewHolder inflates an item_task
 * layout, and onBindViewHolder passes the task from getItem to ViewHolder.bindData, which fills
 * the row's text views. No state is kept beyond ListAdapter's current list.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.tasks.TaskData
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class TaskAdapter : ListAdapter<TaskData, TaskAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TaskData>() {
            // Identity is keyed on title alone, so two tasks with the same title count as one item
            // and the diff cannot tell them apart.
            override fun areItemsTheSame(oldItem: TaskData, newItem: TaskData): Boolean {
                return oldItem.title == newItem.title
            }

            // Contents also compare only the title, so a task whose title is unchanged is not
            // rebound even if its other fields differ.
            override fun areContentsTheSame(oldItem: TaskData, newItem: TaskData): Boolean {
                return oldItem.title == newItem.title
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, but parent is still
        // passed so the layout's params resolve against it.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(taskData: TaskData) {
            // Each bind looks up all nine views again with findViewById, because the holder keeps
            // no references to them.
            itemView.findViewById<TextView>(R.id.tvTitleSelf).text = taskData.title
            itemView.findViewById<TextView>(R.id.tvInvoiceNumberSelf).text = taskData.invoiceNumber
            itemView.findViewById<TextView>(R.id.textView_device_identifier_status).text = taskData.comment
            itemView.findViewById<TextView>(R.id.textView_details_pick_up_time_content_from_text).text = taskData.pickupTimeFrom
            itemView.findViewById<TextView>(R.id.textView_details_pick_up_time_to_content_to_text).text = taskData.pickupTimeTo
            itemView.findViewById<TextView>(R.id.textView_details_delivery_time_content_from_text).text = taskData.deliveryTimeFrom
            itemView.findViewById<TextView>(R.id.textView_details_delivery_time_content_to_text).text = taskData.deliveryTimeTo
            itemView.findViewById<TextView>(R.id.textView_details_pick_up_location_content_text).text = taskData.pickupAddress
            itemView.findViewById<TextView>(R.id.textView_details_delivery_location_content_text).text = taskData.deliveryAddress
        }

    }
}
