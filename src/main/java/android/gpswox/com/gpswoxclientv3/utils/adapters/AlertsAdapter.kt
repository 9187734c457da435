/*
 * Shows alerts as rows with a name, an update time, an active toggle and edit and delete buttons.
 * The three callbacks given to the constructor are handed by onBindViewHolder to each ViewHolder,
 * which wires them to the row's clicks. Lists passed to the ListAdapter are diffed with DIFF,
 * which matches rows by id. The toggle changes the Alert object itself before reporting it, so
 * onActiveClick receives the new state.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.alerts.Alert
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_alert.view.*

class AlertsAdapter (private val onEditClick: (Alert) -> Unit, private val onDeleteClick: (Alert) -> Unit, private val onActiveClick: (Alert) -> Unit) : androidx.recyclerview.widget.ListAdapter<Alert, AlertsAdapter.ViewHolder> (DIFF){

    companion object {

        private val DIFF: DiffUtil.ItemCallback<Alert> =
            object : DiffUtil.ItemCallback<Alert>() {

                override fun areItemsTheSame(
                    oldItem: Alert,
                    newItem: Alert
                ): Boolean {
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: Alert,
                    newItem: Alert
                ): Boolean {
                    // A row counts as changed only when its name differs, so a change to active or
                    // updatedAt alone does not cause a rebind.
                    return oldItem.name == newItem.name
                }
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_alert, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, onEditClick, onDeleteClick, onActiveClick)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: Alert, onEditClick: (alert: Alert) -> Unit, onDeleteClick: (alert: Alert) -> Unit, onActiveClick: (alert: Alert) -> Unit) {
            itemView.tvAlertName.text = item.name
            itemView.tvAlertDate.text = item.updatedAt
            // Rows are recycled, so the checked state is set again on every bind; any active value
            // other than 1 shows as unchecked.
            itemView.rbActive.isChecked = (item.active == 1)

            itemView.rbActive.setOnClickListener {
                // Flips 1 to 0 and any other value to 1, so 0 becomes 1. The change is made on the
                // same Alert object the list holds.
                item.active = if(item.active == 1) 0 else 1
                itemView.rbActive.isChecked = (item.active == 1)
                onActiveClick.invoke(item)
            }

            itemView.fabEdit.setOnClickListener {
                onEditClick.invoke(item)
            }
            itemView.fabDelete.setOnClickListener {
                onDeleteClick.invoke(item)
            }

        }
    }

}
