/*
 * Shows a mixed list of title, subtitle and button entries in a RecyclerView and picks each row's
 * layout from the entry's runtime class. getItemViewType maps an entry to a type code.
 * onCreateViewHolder inflates the layout for that code. onBindViewHolder casts the entry back and
 * passes it to the matching holder. Tapping a button row sends its AdapterButton to the listener
 * given to the constructor.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter

import android.gpswox.com.gpswoxclientv3.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * dataList may hold any objects, but only AdapterTitle, AdapterSubtitle and AdapterButton are
 * accepted; any other entry throws IllegalArgumentException when its view type is asked for.
 */
class ToolsAdapter(
    val dataList: List<Any>,
    val listener: (AdapterButton) -> Unit
) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_SUBTITLE = 1
        private const val TYPE_BUTTON = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            TYPE_TITLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_title, parent, false)
                TitleViewHolder(view)
            }
            TYPE_SUBTITLE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_subtitle, parent, false)
                SubtitleViewHolder(view)
            }
            TYPE_BUTTON -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_button, parent, false)
                ButtonViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid data type")
        }
    }

    /**
     * The cast relies on getItemViewType having chosen the holder for this same position. If
     * dataList changes without a notify call, a title at position 2 could reach a ButtonViewHolder
     * and throw ClassCastException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = dataList[position]
        when (holder) {
            is TitleViewHolder -> holder.bind(item as AdapterTitle)
            is SubtitleViewHolder -> holder.bind(item as AdapterSubtitle)
            is ButtonViewHolder -> holder.bind(item as AdapterButton)
            else -> throw IllegalArgumentException("Invalid Holder type at: $position")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (dataList[position]) {
            is AdapterTitle -> TYPE_TITLE
            is AdapterSubtitle -> TYPE_SUBTITLE
            is AdapterButton -> TYPE_BUTTON
            else -> throw IllegalArgumentException("Invalid data type at: $position")
        }
    }

    override fun getItemCount(): Int = dataList.size

    inner class TitleViewHolder(itemView: View) : BaseViewHolder<AdapterTitle>(itemView) {
        override fun bind(item: AdapterTitle) {
            itemView.findViewById<TextView>(R.id.tvToolsTitle).text = item.title
        }
    }

    inner class SubtitleViewHolder(itemView: View) : BaseViewHolder<AdapterSubtitle>(itemView) {
        override fun bind(item: AdapterSubtitle) {
            itemView.findViewById<TextView>(R.id.tvToolsSubtitle).text = item.subtitle
        }
    }

    inner class ButtonViewHolder(itemView: View) : BaseViewHolder<AdapterButton>(itemView) {
        override fun bind(item: AdapterButton) {
            itemView.findViewById<TextView>(R.id.tvButtonName).text = item.buttonText

            // The listener is set again on every bind, so a recycled row reports the item it shows
            // now, not the one it was first bound to.
            itemView.setOnClickListener { listener(item) }
        }
    }
}
