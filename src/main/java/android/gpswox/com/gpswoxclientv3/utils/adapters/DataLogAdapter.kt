/*
 * Lists history data points, each row showing its time and its speed with a unit, and passes the
 * tapped point to the listener given to the constructor. onBindViewHolder fetches the item, and
 * its ViewHolder sets the texts and the click handler. DIFF_CALLBACK treats two points as the same
 * row, with the same contents, when their time values are equal.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.history.historyMessages.Data
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_data_log.view.*
import net.alexandroid.shpref.ShPref

class DataLogAdapter(private val listener: (Data) -> Unit) : androidx.recyclerview.widget.ListAdapter<Data, DataLogAdapter.ViewHolder> (
    DIFF_CALLBACK
) {

    companion object {

        val DIFF_CALLBACK: DiffUtil.ItemCallback<Data> =
            object : DiffUtil.ItemCallback<Data>() {

                override fun areItemsTheSame(
                    oldItem: Data,
                    newItem: Data
                ): Boolean {
                    return oldItem.time == newItem.time
                }

                override fun areContentsTheSame(
                    oldItem: Data,
                    newItem: Data
                ): Boolean {
                    // Only time is compared, so a point with an unchanged time is not rebound even
                    // when its other fields differ.
                    return oldItem.time == newItem.time
                }
            }
        /**
         * Read once, when the companion object is initialized, and shared by all instances; "kph"
         * is used when no unit has been saved.
         */
        val speedUnit = ShPref.getString("speed_unit_selected", "kph")

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_data_log, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, listener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(data: Data, listener: (Data) -> Unit) {
            itemView.setOnClickListener {
                listener.invoke(data)
            }
            // Each text joins a string resource label, a space and the raw value.
            itemView.tvTime.text = "${itemView.context.getString(R.string.time)} ${data.time}"
            itemView.tvValue.text = "${itemView.context.getString(R.string.speed)} ${data.speed} $speedUnit"
        }
    }
}
