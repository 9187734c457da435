/*
 * Shows a list of selectable images, each with its name and drawable, and passes the tapped item
 * to the caller's lambda. The adapter never changes selection itself: the caller flips
 * `isSelected` and submits a new list. `DIFF_CALLBACK` then matches rows by `imageId` and rebinds
 * a row only when its flag differs. `bindData` draws selected rows with a blue border at full
 * opacity and the rest with no background at 60% opacity.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SelectableTypeImage
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class MultiSelectImagesAdapter(private val listener: (SelectableTypeImage) -> Unit) :
    ListAdapter<SelectableTypeImage, MultiSelectImagesAdapter.ViewHolder>(
        DIFF_CALLBACK
    ) {

    // Submit a copy so a list changed in place by the caller is still diffed
    override fun submitList(list: List<SelectableTypeImage>?) {
        // A null list is passed on as null, which empties the adapter. The copy is shallow, so the
        // items themselves are still shared with the caller.
        super.submitList(list?.let { ArrayList(it) })
    }

    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<SelectableTypeImage> = object :
            DiffUtil.ItemCallback<SelectableTypeImage>() {

            override fun areItemsTheSame(
                oldItem: SelectableTypeImage,
                newItem: SelectableTypeImage
            ): Boolean {
                // The image resource id is the row identity, so two entries with the same drawable
                // are treated as one item when the diff is computed.
                return oldItem.imageId == newItem.imageId
            }

            override fun areContentsTheSame(
                oldItem: SelectableTypeImage,
                newItem: SelectableTypeImage
            ): Boolean {
                // Only the selection flag counts as content, so a changed `name` with the same
                // `imageId` and flag does not rebind an existing row.
                return oldItem.isSelected == newItem.isSelected
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_selectable_image_small, parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bindData(currentItem, listener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(selectableTypeImage: SelectableTypeImage, listener: (SelectableTypeImage) -> Unit) {
            // The click listener is set again on every bind, so a recycled view always reports the
            // item it currently shows.
            itemView.findViewById<LinearLayout>(R.id.llRoot_s)
                .setOnClickListener {
                    listener(selectableTypeImage)
                }
            // Both branches set the background and the alpha, because a recycled view may still
            // carry the look of a previously bound item.
            if (selectableTypeImage.isSelected) {
                itemView.findViewById<LinearLayout>(R.id.llChildContainer_s)
                    .background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.ll_border_blue)
                itemView.findViewById<LinearLayout>(R.id.llChildContainer_s)
                    .alpha = 1.0f
            } else {
                // Color 0 is fully transparent, which removes the border drawable left by a
                // selected binding.
                itemView.findViewById<LinearLayout>(R.id.llChildContainer_s)
                    .setBackgroundColor(0)
                itemView.findViewById<LinearLayout>(R.id.llChildContainer_s)
                    .alpha = 0.6f
            }
            itemView.findViewById<TextView>(R.id.tvImageName_s)
                .text = selectableTypeImage.name
            itemView.findViewById<ImageView>(R.id.ivImage_s)
                .setImageResource(selectableTypeImage.imageId)

        }

    }
}
