/*
 * Shows a fixed list of named local images and keeps a single selection by changing the isSelected
 * flags on the list's own objects. Each tap first reports the tapped item to the listener. It then
 * moves the flag to that item and redraws every row, so bind restyles both selected and unselected
 * rows.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.graphics.Color
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.SelectableTypeImage
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class SelectableImageAdapter(
    private val selectsList: List<SelectableTypeImage>,
    val listener: (selectableTypeImage: SelectableTypeImage) -> Unit) :
    RecyclerView.Adapter<SelectableImageAdapter.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_selectable_image, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount() = selectsList.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val selectedItem = selectsList[position]
            holder.bind(selectedItem)

            holder.llRoot.setOnClickListener {
                // Called before the flags change, so the listener sees the selection as it was
                // before this tap.
                listener(selectedItem)
                // Only the first selected item is cleared. Tapping the item that is already
                // selected clears it and then sets it again, so it stays selected.
                selectsList.firstOrNull { it.isSelected }?.isSelected = false
                selectsList[position].isSelected = true
                // Redraws all rows, not only the two that changed, so every holder is rebound and
                // gets its click listener again.
                notifyDataSetChanged()
            }
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val llRoot = itemView.findViewById<LinearLayout>(R.id.llRoot)
            val llChildContainer = itemView.findViewById<LinearLayout>(R.id.llChildContainer)
            val ivImage  = itemView.findViewById<ImageView>(R.id.ivImage)
            val tvImageName  = itemView.findViewById<TextView>(R.id.tvImageName)


            fun bind(item: SelectableTypeImage) {
                itemView.findViewById<TextView>(R.id.tvImageName).text = item.name
                itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(item.imageId)

                // Both branches set background and alpha, so a recycled row that was selected
                // loses the blue border and drops to 60 percent opacity.
                if (item.isSelected){
                    itemView.findViewById<LinearLayout>(R.id.llChildContainer).background = ContextCompat
                        .getDrawable(itemView.context,R.drawable.ll_border_blue)
                    itemView.findViewById<LinearLayout>(R.id.llChildContainer).alpha = 1F
                }else{
                    itemView.findViewById<LinearLayout>(R.id.llChildContainer).setBackgroundColor(Color.TRANSPARENT)
                    itemView.findViewById<LinearLayout>(R.id.llChildContainer).alpha = 0.6F
                }
            }

        }
    }
