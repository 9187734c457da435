/*
 * Shows a list of strings, one per row, in a TextView of `item_log_in_dialog`. The diff callback
 * treats a string's value as both its identity and its contents.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class LogAttrAdapter: ListAdapter<String, LogAttrAdapter.ViewHolder>(DIFF_CALLBACK) {


    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bindData(attr: String) {
            itemView.apply {
                this.findViewById<TextView>(R.id.tvAttr).text = attr
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogAttrAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_log_in_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: LogAttrAdapter.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item)
    }

    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<String> = object : DiffUtil.ItemCallback<String>() {
            // Equal strings count as the same item, so an edited string is handled as a removal
            // plus an insertion.
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
                return oldItem == newItem
            }
        }
    }

}
