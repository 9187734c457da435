/*
 * Shows a list of strings as sample device rows with fixed date and speed text. Each bind
 * increments the counter shared by the whole adapter, and its value decides whether a row is drawn
 * green and checked or red and unchecked, so the pattern follows bind order rather than position.
 * Clicking a row flips its radio button, and the button's listener rewrites the name to show the
 * new state.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters.testing

import android.gpswox.com.gpswoxclientv3.R
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class testingAdapter : ListAdapter<String, testingAdapter.ViewHolder>(DIFF_CALLBACK) {
    /**
     * Shared by all holders and never reset; it counts every bind, including rebinds when rows
     * scroll back into view.
     */
    var counter = 0;

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dev = getItem(position)
        holder.bind(dev)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(dev: String) {
            itemView.findViewById<TextView>(R.id.tvDeviceName).text = dev
            itemView.findViewById<TextView>(R.id.tvCreationDate).text = "2019-01-02 15:34:33"
            itemView.findViewById<TextView>(R.id.tvDeviceSpeed).text = "55 kmh"

            // The previous bind's check listener is removed first, so setting the state below does
            // not fire it.
            itemView.findViewById<RadioButton>(R.id.rbDeviceSelect).setOnCheckedChangeListener(null)
            // Alternate the sample status by bind count: every even bind after the first shows as selected
            if (counter != 0 && counter % 2 == 0) {
                // Worked through: binds with counter values 0, 1, 2, 3 and 4 give red, red, green,
                // red and green, so a row's color can change when scrolling binds it again.
                itemView.findViewById<TextView>(R.id.llStatusColor).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.material_green500))
                itemView.findViewById<RadioButton>(R.id.rbDeviceSelect).isChecked = true
            } else {
                itemView.findViewById<TextView>(R.id.llStatusColor).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.material_red500))
                itemView.findViewById<ImageView>(R.id.ivEngineStatus).visibility = View.INVISIBLE
                itemView.findViewById<RadioButton>(R.id.rbDeviceSelect).isChecked = false
            }

            // The click toggles the radio button, and that change fires the listener set below.
            itemView.setOnClickListener {
                itemView.findViewById<RadioButton>(R.id.rbDeviceSelect).isChecked = !itemView.findViewById<RadioButton>(R.id.rbDeviceSelect).isChecked
            }
            // The listener ignores its arguments and reads the button's current state. It captures
            // this bind's dev, so a row for "A" shows "A = true" after a check until the next bind
            // resets the name.
            itemView.findViewById<RadioButton>(R.id.rbDeviceSelect).setOnCheckedChangeListener { _, _ ->
                if (itemView.findViewById<RadioButton>(R.id.rbDeviceSelect).isChecked) {
                    Log.e("testAdapter", "$dev = true")
                    itemView.findViewById<TextView>(R.id.tvDeviceName).text = "$dev = true"
                } else {
                    Log.e("testAdapter", "$dev = false")
                    itemView.findViewById<TextView>(R.id.tvDeviceName).text = "$dev = false"
                }

            }
            // Incremented after the branch, so the first bind sees 0 and takes the red case.
            counter++
        }

    }
}
