/*
 * Shows a list of strings in a RecyclerView, one title per row, with no click handling. Callers
 * hand it new lists through submitList, and DIFF decides which rows are inserted, removed or
 * rebound. Each row inflates item_title_cv and sets only its tvItemTitle text.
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

class DialogTitlesAdapter :  ListAdapter<String, DialogTitlesAdapter.ViewHolder>(DIFF){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogTitlesAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_title_cv, parent, false)
        )
    }

    override fun onBindViewHolder(holder: DialogTitlesAdapter.ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bindData(title: String){
            itemView.findViewById<TextView>(R.id.tvItemTitle).text = title
        }
    }

    companion object {
        /**
         * Identity and content are both plain string equality. Two equal titles count as the same
         * item, and a changed title shows as one removal plus one insertion rather than a rebind.
         */
        val DIFF: DiffUtil.ItemCallback<String> = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(
                oldItem: String,
                newItem: String
            ): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(
                oldItem: String,
                newItem: String
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

}
