/*
 * Displays notification events, each with a description built by `NotificationHelper`, the event's
 * time string and an icon picked by the same helper. Tapping a row hands the whole `Event` to the
 * caller. `DIFF_CALLBACK` compares only `id`, for both identity and content. As a result, an event
 * resubmitted with the same id but changed fields keeps its old rendering until the row is rebound
 * for another reason.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import android.gpswox.com.gpswoxclientv3.utils.helpers.NotificationHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class NotificationsAdapter(private val listener: (Event) -> Unit) :
    ListAdapter<Event, NotificationsAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<Event> = object :
            DiffUtil.ItemCallback<Event>() {

            override fun areItemsTheSame(oldItem: Event, newItem: Event): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Event, newItem: Event): Boolean {
                // Content equality repeats the identity check, so once two items are matched by id
                // the diff always reports them unchanged.
                return oldItem.id == newItem.id
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_notification, parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bindData(currentItem, listener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(event: Event, listener: (Event) -> Unit) {
            // The click listener is reassigned on each bind, so a recycled view passes on its
            // current event.
            itemView.setOnClickListener {
                listener(event)
            }
            itemView.findViewById<TextView>(R.id.tvNotificationTitle).text =
                getCorrectEventName(itemView.context, event)
            itemView.findViewById<TextView>(R.id.tvNotificationDate).text =
                getCorrectEventTime(event)
            itemView.findViewById<ImageView>(R.id.ivNotifIcon)
                .setImageResource(NotificationHelper.getRightDrawable(event))
        }

        /**
         * The time is shown exactly as stored, with no formatting, and a null value leaves the
         * date TextView empty.
         */
        private fun getCorrectEventTime(event: Event): String? {
            return event.time
        }

        /**
         * The item view's context is passed to the helper, which returns the text used as the row
         * title.
         */
        private fun getCorrectEventName(context: Context, event: Event): CharSequence {
            return NotificationHelper.getNotificationDescription(context, event)
        }

    }
}
