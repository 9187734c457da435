/*
 * Shows a list of RowImage photos, each loaded from its url by Glide into the row's image view.
 * Every row reports its image to one of two callbacks given to the constructor: a long press goes
 * to openFullView, and the delete button goes to delete. The adapter keeps no list of its own
 * apart from what ListAdapter holds, so callers submit new lists and DIFF_CALLBACK decides which
 * rows to rebind. onBindViewHolder passes both callbacks into the holder on every bind.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.services.checklist.RowImage
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_image_with_delete.view.*

class PhotoWithDeleteAdapter(
    private val delete: (RowImage) -> Unit,
    private val openFullView: (RowImage) -> Unit,
) :
    ListAdapter<RowImage, PhotoWithDeleteAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Rows are matched by id and count as unchanged while the url stays the same. So a new url
         * for the same id rebinds that row, but a change to any other field does not.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<RowImage>() {
            override fun areItemsTheSame(oldItem: RowImage, newItem: RowImage) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: RowImage, newItem: RowImage) =
                oldItem.url == newItem.url
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image_with_delete, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, delete, openFullView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(
            image: RowImage,
            delete: (RowImage) -> Unit,
            openFullView: (RowImage) -> Unit
        ) {
            Glide.with(itemView.context)
                .load(image.url)
                .into(itemView.ivPhoto)

            // Returning true marks the long press as handled, so the view does no further click
            // handling for it.
            itemView.ivPhoto.setOnLongClickListener {
                openFullView(image)
                return@setOnLongClickListener true
            }

            itemView.btnDeletePhoto.setOnClickListener {
                delete(image)
            }
        }
    }
}
