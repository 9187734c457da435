/*
 * Base view holder that lets one adapter bind a different item type in each holder subclass.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)
}
