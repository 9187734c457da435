/*
 * Renders navigation menu entries as a title plus an icon and reports taps as the entry's integer
 * action type, not as the object. `DIFF_CALLBACK` uses the action type as each row's identity and
 * the title as its content. The icon comes from a fixed mapping of action types 1 to 6. The
 * receiver of the listener must dispatch on those same codes.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.NavigationButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class NavButtonsAdapter(private val listener: (Int) -> Unit) :
    ListAdapter<NavigationButton, NavButtonsAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<NavigationButton> = object :
            DiffUtil.ItemCallback<NavigationButton>(){

            override fun areItemsTheSame(
                oldItem: NavigationButton,
                newItem: NavigationButton
            ): Boolean {
                // Identity is the action type alone, so each code is expected to appear at most
                // once in a submitted list.
                return oldItem.buttonActionType == newItem.buttonActionType
            }

            override fun areContentsTheSame(
                oldItem: NavigationButton,
                newItem: NavigationButton
            ): Boolean {
                // A row is rebound only when its title changes; a different action type counts as
                // a different row, not a content change.
                return oldItem.buttonTitle == newItem.buttonTitle
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_navigation_button, parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bindData(currentItem, listener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(navButton: NavigationButton, listener: (Int) -> Unit) {
            itemView.findViewById<TextView>(R.id.tvMenuItemTitle)
                .text = navButton.buttonTitle

            // Icon chosen by the button's action type
            when(navButton.buttonActionType){
                // With no else branch, values outside 1 to 6 leave the ImageView unchanged, so it
                // keeps whatever icon the view last displayed.
                1 ->{
                    itemView.findViewById<ImageView>(R.id.ivMenuIcon)
                        .setImageResource(R.drawable.ic_new_object)
                }
                2 ->{
                    itemView.findViewById<ImageView>(R.id.ivMenuIcon)
                        .setImageResource(R.drawable.ic_history)
                }
                3 ->{
                    itemView.findViewById<ImageView>(R.id.ivMenuIcon)
                        .setImageResource(R.drawable.ic_tools)
                }
                4 ->{
                    itemView.findViewById<ImageView>(R.id.ivMenuIcon)
                        .setImageResource(R.drawable.ic_setup)
                }
                5 ->{
                    itemView.findViewById<ImageView>(R.id.ivMenuIcon)
                        .setImageResource(R.drawable.ic_support)
                }
                6 ->{
                    itemView.findViewById<ImageView>(R.id.ivMenuIcon)
                        .setImageResource(R.drawable.ic_sign_out)
                }
            }

            // The lambda receives the code rather than the `NavigationButton`. For example,
            // tapping the row with type 6 calls `listener(6)`.
            itemView.setOnClickListener {
                listener(navButton.buttonActionType)
            }
        }
    }
}
