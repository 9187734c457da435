/*
 * Shows PoiIcon images loaded by Glide and highlights each row whose shouldBeSelected flag is set.
 * A tapped icon is passed to onSelectListener. The adapter never changes the selection itself. The
 * caller must set shouldBeSelected on the icons and submit a new list, and DIFF then rebinds only
 * the rows whose url or flag changed.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.poi.icons.PoiIcon
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_poi_icon_select.view.*
import org.jetbrains.anko.backgroundColor

class PoiIconSelectAdapter(private val onSelectListener: (PoiIcon) -> Unit) :
    ListAdapter<PoiIcon, PoiIconSelectAdapter.ViewHolder>(DIFF) {

    companion object {
        /**
         * The url and shouldBeSelected count as content, so a change to the selection alone
         * rebinds that row.
         */
        private val DIFF = object : DiffUtil.ItemCallback<PoiIcon>() {
            // Identity is the id, so an icon whose id changes is handled as one row removed and
            // another inserted rather than as an update.
            override fun areItemsTheSame(oldItem: PoiIcon, newItem: PoiIcon) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: PoiIcon, newItem: PoiIcon) =
                oldItem.url == newItem.url && oldItem.shouldBeSelected == newItem.shouldBeSelected
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_poi_icon_select, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, onSelectListener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: PoiIcon, onSelectListener: (PoiIcon) -> Unit) {
            // Loading into ivIcon on every bind replaces whatever image a recycled row showed
            // before, and Glide drops the earlier request for that view.
            Glide.with(itemView)
                .load(item.url)
                .into(itemView.ivIcon)

            // The background is set when selected and cleared otherwise, so a recycled row does
            // not keep the highlight from an icon shown in it before.
            if (item.shouldBeSelected) {
                itemView.flIconContainer.backgroundColor =
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.primaryGradient
                    )
            } else {
                itemView.flIconContainer.background = null
            }

            // The listener captures the item from this bind, and each bind sets a new listener, so
            // a recycled row always reports the icon it now shows.
            itemView.setOnClickListener {
                onSelectListener(item)
            }
        }
    }
}
