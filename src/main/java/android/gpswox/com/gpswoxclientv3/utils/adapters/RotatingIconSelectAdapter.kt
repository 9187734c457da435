/*
 * Shows rotating marker icons to choose from, loading each one from the server base URL plus the
 * item's path. Submitted lists are diffed with DIFF_CALLBACK, so only rows that are new or whose
 * selection flag changed are rebound. A tap only reports the item's id to the listener. The
 * highlight moves only when a new list with updated isSelected flags is submitted.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.edit_device.Rotating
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

class RotatingIconSelectAdapter(private val listener: (Int) -> Unit) :
    ListAdapter<Rotating, RotatingIconSelectAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Rotating>() {

            override fun areItemsTheSame(oldItem: Rotating, newItem: Rotating): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Rotating, newItem: Rotating): Boolean {
                // Only the selection flag is compared, so an item whose path changes while its id
                // and selection stay the same counts as unchanged and its row keeps the old image.
                return oldItem.isSelected == newItem.isSelected
            }

        }
    }

    /**
     * Read once when the adapter is built; every "/api" is removed, so "host/api" becomes "host",
     * and item paths are appended to that.
     */
    private val baseUrl = ShPref.getString("base_app_url").replace("/api","")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_marker_icon_select, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply {
            val item = getItem(position)
            setSelectionStatus(item.isSelected)
            loadImage("$baseUrl${item.path}")
            // Set again on every bind because holders are recycled; the lambda captures this item,
            // so a reused view reports the id of the row it now shows.
            onItemClick(item, listener)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The selected case sets the primary color, any other the card's plain white, so a recycled
         * view that was selected does not keep the primary background.
         */
        fun setSelectionStatus(status: Boolean) {
            if (status) {
                val color = ContextCompat.getColor(itemView.context, R.color.primary)
                itemView.findViewById<CardView>(R.id.llSelectionContainer).setCardBackgroundColor(color)
            } else {
                itemView.findViewById<CardView>(R.id.llSelectionContainer).setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            }
        }

        fun loadImage(url: String) {
            // Glide ties the request to the view's lifecycle, and loading into the same ImageView
            // replaces any earlier request for it.
            Glide.with(itemView).load(url).into(itemView.findViewById<ImageView>(R.id.ivImage))

        }

        fun onItemClick(item: Rotating, listener: (Int) -> Unit) {
            itemView.setOnClickListener { listener(item.id) }
        }
    }
}
