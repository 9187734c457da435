/*
 * Shows service checklists as cards in a RecyclerView fed through ListAdapter and a DiffUtil
 * callback. onBindViewHolder hands each Data item and both caller callbacks to the holder, which
 * fills in the name and type label, hides the edit button and colours the card by completion. The
 * file-level helpers turn a colour resource into a colour int and a numeric checklist type into
 * its label.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.services.checklist.Data
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_service_edit.view.*

class ServiceCheckiListAdapter(
    private val onItemClick: (Data) -> Unit,
    private val onDeleteClick: (Data) -> Unit)
    :
    ListAdapter<Data, ServiceCheckiListAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service_edit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, onItemClick, onDeleteClick)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: Data, onItemClick: (Data) -> Unit, onDeleteClick: (Data) -> Unit) {
            // The edit button is hidden on every bind, so only delete and whole-card clicks reach
            // the callbacks.
            itemView.fabEdit.hide()
            with(itemView) {
                tvServiceName.text = item.name
                // Type 1 or 2 gives its label; any other value yields null and falls back to
                // "Unknown type".
                tvExpirationDate.text = item.type.getCorrectItemType() ?: "Unknown type"
                fabDelete.setOnClickListener {
                    onDeleteClick(item)
                }
                setOnClickListener {
                    onItemClick(item)
                }
                // A set completedAt marks the checklist as finished and tints its card green; any
                // other card is plain white.
                if (item.completedAt != null) {
                    cvContainer.setCardBackgroundColor(context.color(R.color.material_green400))
                } else {
                    cvContainer.setCardBackgroundColor(context.color(R.color.white))
                }
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Data>() {
            override fun areItemsTheSame(oldItem: Data, newItem: Data) = oldItem.id == newItem.id
            // Items match by id, but their contents never count as equal, so every item kept
            // across a submitList is rebound and picks up its current name, type and colour.
            override fun areContentsTheSame(oldItem: Data, newItem: Data) = false
        }
    }
}

fun Context.color(colorId: Int) = ContextCompat.getColor(this, colorId)

/**
 * Maps checklist type codes to labels: 1 gives "Pre-start checklist", 2 gives "Service checklist",
 * and anything else gives null for the caller to replace.
 */
fun Int.getCorrectItemType(): String? {
    return when (this) {
        1 -> "Pre-start checklist"
        2 -> "Service checklist"
        else -> null
    }
}
