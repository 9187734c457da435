/*
 * Builds the history timeline list. Each row shows an Item's device name, its show text, and a
 * status title and icon found in the item's own itemClass and images lists by its status value.
 * Tapping a row passes the Item to listener. New lists arrive through submitList and are compared
 * by DIFF_CALLBACK.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.history.Item
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class HistoryTimelineAdapter(val listener: (Item) -> Unit) :
    ListAdapter<Item, HistoryTimelineAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryTimelineAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_history_route, parent, false)
        )
    }

    override fun onBindViewHolder(holder: HistoryTimelineAdapter.ViewHolder, position: Int) {
        getItem(position).let {
            holder.bindData(it, listener)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: Item, listener: (Item) -> Unit) {
            // The click listener is replaced on every bind, so it reports the item the row now
            // shows.
            itemView.setOnClickListener {
                listener(item)
            }
            itemView.findViewById<TextView>(R.id.tvTimelineDeviceName).text = item.device.name
            itemView.findViewById<TextView>(R.id.tvTimelineDeviceTime).text = item.show

            // The first itemClass entry whose id equals item.status supplies the title; for
            // example, status 2 picks the entry with id 2.
            val itemClass = item.itemClass.firstOrNull { itemClass ->  itemClass.id == item.status}

            if(itemClass != null)
                itemView.findViewById<TextView>(R.id.tvTimelineStatus).text = itemClass.title.capitalize()

            // The icon is chosen by the same status id from images, and Glide loads the entry's
            // value into the status ImageView. When no entry matches, no load is started.
            val image = item.images.firstOrNull { image ->  image.id == item.status}
            if(image != null) Glide.with(itemView).load(image.value).into(itemView.findViewById<ImageView>(R.id.ivTimelineStatusImage))
        }
    }

    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<Item> =
            object : DiffUtil.ItemCallback<Item>() {
                override fun areItemsTheSame(oldItem: Item, newItem: Item): Boolean {
                    // Rows are matched by their start time; a change in any other field rebinds
                    // the row.
                    return oldItem.rawTime == newItem.rawTime
                }

                override fun areContentsTheSame(
                    oldItem: Item,
                    newItem: Item
                ): Boolean {
                    return oldItem == newItem
                }
            }
    }
}
