/*
 * Shows marker icons loaded from the server, highlights the selected one and reports the tapped
 * icon's id to the `listener` given to the constructor. Each icon's address is the base URL, read
 * once when the adapter is built, followed by the icon's `path`. The highlight changes only when a
 * new list with changed `isSelected` values is submitted, because rows are drawn only when bound.
 * The diff callback compares only `id` and `isSelected`, so a changed `path` alone does not redraw
 * a row.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.edit_device.Icon
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.alexandroid.shpref.ShPref

class IconSelectAdapter(
    private val listener: (Int) -> Unit): ListAdapter<Icon, IconSelectAdapter.ViewHolder>(DIFF_CALLBACK) {

    // Server root without the "/api" suffix
    private val baseUrl = ShPref.getString("base_app_url").replace("/api" , "")

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)  {


        // A true status sets the primary background colour, a false one the card's plain white.
        fun setSelectionStatus(status: Boolean){
            if(status){
                itemView.findViewById<CardView>(R.id.llSelectionContainer).setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.primary))
            } else {
                itemView.findViewById<CardView>(R.id.llSelectionContainer).setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            }
        }

        fun loadImage(url: String){
            // Glide ties the request to the view, and loading into a recycled ImageView replaces
            // that view's earlier request.
            Glide.with(itemView)
                .load(url)
                .into(itemView.findViewById<ImageView>(R.id.ivImage))
        }

        fun onItemClick(item: Icon, listener: (Int)-> Unit){
            // The click handler is set again on every bind, so a recycled row reports its current
            // item's id.
            itemView.setOnClickListener {
                listener(item.id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_marker_icon_select, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.setSelectionStatus(item.isSelected)
        // The two parts are joined with no separator added, so `path` must supply any leading
        // slash.
        holder.loadImage(baseUrl+item.path)
        holder.onItemClick(item, listener)
    }


    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<Icon> = object : DiffUtil.ItemCallback<Icon>() {
            override fun areItemsTheSame(
                oldItem: Icon,
                newItem: Icon
            ): Boolean {
                // Rows are matched by id, so an icon whose selection flips keeps its row position.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Icon, newItem: Icon): Boolean {
                // Only the selection flag counts as a content change, so just the highlight is
                // redrawn.
                return oldItem.isSelected == newItem.isSelected
            }
        }
    }

}
