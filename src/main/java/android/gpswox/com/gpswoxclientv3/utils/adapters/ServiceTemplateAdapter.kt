/*
 * A ListAdapter over checklist templates that reuses the item_service_edit row layout: the title
 * line shows the template name and the second line shows a label for its type. Taps on the edit
 * and delete buttons hand the bound TemplateData to the two lambdas from the constructor. Lists
 * are given through submitList and compared with DIFF, so only changed rows are rebound.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.services.checklist.TemplateData
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_service_edit.view.*

/**
 * Checklist templates with edit and delete buttons; the second line shows the template's type.
 */
class ServiceTemplateAdapter(
    private val editListener: (TemplateData) -> Unit,
    private val deleteListener: (TemplateData) -> Unit
) : ListAdapter<TemplateData, ServiceTemplateAdapter.ViewHolder>(DIFF) {

    // The row layout is inflated against parent so its layout params apply, but RecyclerView
    // attaches it itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service_edit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: TemplateData) {
            with(itemView) {
                // Shown on every bind so a recycled view always has a visible edit button.
                fabEdit.show()
                tvServiceName.text = item.name
                // The Int type goes through getCorrectItemType; when that yields null, the row
                // shows the fixed text "Unknown type".
                tvExpirationDate.text = item.type.getCorrectItemType() ?: "Unknown type"
                // Listeners are replaced on each bind and capture this item, so a reused view acts
                // on its current template.
                fabEdit.setOnClickListener {
                    editListener(item)
                }
                fabDelete.setOnClickListener {
                    deleteListener(item)
                }
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<TemplateData>() {
            // TemplateData is a data class, so content equality covers id, name, type and the row
            // list. A template whose only change is one row's activity keeps its identity but
            // fails areContentsTheSame, so that row is rebound in place.
            override fun areItemsTheSame(oldItem: TemplateData, newItem: TemplateData) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: TemplateData, newItem: TemplateData) = oldItem == newItem
        }
    }
}
