/*
 * Lists the rows of one checklist, each with an activity text, a completion radio button, a photo
 * button and an upload button. Binding wires these controls to four caller callbacks for check
 * toggles, uploads, photo viewing and error text. A toggle changes the Row's completed flag in
 * place before the callback sees it, and a row with no images cannot be marked complete. DiffUtil
 * matches rows by id and rebinds when activity, completion or image count differs.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.services.checklist.Row
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_service_checklist_row.view.*

class ServiceChecklistRowsAdapter(
    private val onCheckClick: (Row) -> Unit,
    private val onUploadClick: (Row) -> Unit,
    private val errorMessage: (String) -> Unit,
    private val onPhotoClick: (Row) -> Unit)
    :
    ListAdapter<Row, ServiceChecklistRowsAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service_checklist_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, onCheckClick, onUploadClick, errorMessage, onPhotoClick)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(
            item: Row,
            onCheckClick: (Row) -> Unit,
            onUploadClick: (Row) -> Unit,
            errorMessage: (String) -> Unit,
            onPhotoClick: (Row) -> Unit
        ) {
            with(itemView) {
                tvActivity.text = item.activity
                // The radio is set from the model on each bind, because a recycled holder may
                // still show another row's check.
                rbActive.isChecked = item.completed

                // The photo button only shows, with a click handler, when at least one image
                // exists; a null or empty list hides it.
                if (item.image?.isNotEmpty() == true) {
                    fabPhoto.show()
                    fabPhoto.setOnClickListener {
                        onPhotoClick(item)
                    }
                } else {
                    fabPhoto.hide()
                }

                rbActive.setOnClickListener {
                    // A row can only be completed once it has at least one photo
                    if (item.image.isEmpty() && !item.completed) {
                        // Clicking a radio button checks it, so it is reset here. For example, an
                        // empty image list with completed false leaves the row unchecked and
                        // reports missing_photo, while a completed row with no images can still be
                        // unchecked.
                        rbActive.isChecked = false
                        errorMessage(it.context.getString(R.string.missing_photo))
                    } else {
                        // Flips the flag on the bound Row object itself, so the caller receives
                        // the changed row.
                        item.completed = !item.completed
                        rbActive.isChecked = item.completed
                        onCheckClick(item)
                    }
                }
                fabUpload.setOnClickListener {
                    onUploadClick(item)
                }
            }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Row>() {
            override fun areItemsTheSame(oldItem: Row, newItem: Row) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Row, newItem: Row): Boolean {
                // Image count stands in for the photo list, so a first photo (0 to 1) rebinds the
                // row and shows the photo button.
                return oldItem.activity == newItem.activity &&
                        oldItem.completed == newItem.completed &&
                        oldItem.image.size == newItem.image.size
            }
        }
    }
}
