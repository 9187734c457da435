/*
 * Lists MapIcon points of interest with their icon, name and description, plus a radio button for
 * an active flag stored as the string "1" or "0". A tap on the row goes to onPoiClickListener. A
 * tap on the radio button flips the flag on the item object itself and then calls onActiveClick.
 * Because the item is changed in place, the caller receives the already toggled object rather than
 * a copy.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.poi.userPois.MapIcon
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_poi_rv.view.*

class PoisAdapter(
    private val onPoiClickListener: (MapIcon) -> Unit,
    private val onActiveClick: (MapIcon) -> Unit
) :
    ListAdapter<MapIcon, PoisAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MapIcon>() {
            override fun areItemsTheSame(oldItem: MapIcon, newItem: MapIcon) =
                oldItem.id == newItem.id

            // Content counts as changed only when updatedAt differs. A new name, description or
            // active value with the same updatedAt does not rebind the row.
            override fun areContentsTheSame(oldItem: MapIcon, newItem: MapIcon) =
                oldItem.updatedAt == newItem.updatedAt
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_poi_rv, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, onPoiClickListener, onActiveClick)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(
            item: MapIcon,
            onPoiClickListener: (MapIcon) -> Unit,
            onActiveClick: (MapIcon) -> Unit
        ) {
            Glide.with(itemView)
                .load(item.mapIcon.url)
                .into(itemView.ivPoiIcon)

            itemView.tvPoiName.text = item.name
            itemView.tvPoiDescription.text = item.description
            // Any value other than "1" leaves the button unchecked.
            itemView.rbActive.isChecked = item.active == "1"

            itemView.setOnClickListener {
                onPoiClickListener(item)
            }

            // Toggle the "1"/"0" active flag and keep the radio button in sync with it
            itemView.rbActive.setOnClickListener {
                // Example: "1" becomes "0", and "0" or any other value becomes "1".
                item.active = if (item.active == "1") "0"
                else "1"

                // The button is set from the new flag before onActiveClick runs, so the row
                // already shows the new state when the callback sees the item.
                itemView.rbActive.isChecked = item.active == "1"
                onActiveClick(item)
            }
        }
    }
}
