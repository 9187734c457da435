/*
 * Lists sensors, each row with a name, value text and an icon picked from the sensor's type. Rows
 * come from lists submitted to the ListAdapter and diffed with DIFF_CALLBACK. That callback
 * matches sensors by id and rebinds only those whose value changed.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.devices.Sensor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class SensorsAdapter : ListAdapter<Sensor, SensorsAdapter.ViewHolder>(DIFF_CALLBACK) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sensor,parent,false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      holder.apply {
          val item = getItem(position)
          bindData(item)
      }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(sensor: Sensor) {
            itemView.findViewById<TextView>(R.id.tvSensorName).text = sensor.name
            itemView.findViewById<TextView>(R.id.tvSensorValue).text = sensor.value
            // Types are matched as exact, case-sensitive strings. "ignition" gets the key icon
            // while "acc" gets the ignition icon, and any other type, such as "fuel" or "Battery",
            // falls to the generic sensor icon. Every branch sets an image, so a recycled row
            // never keeps the previous sensor's icon.
            when (sensor.type) {
                "satellites" -> {
                    itemView.findViewById<ImageView>(R.id.ivSensorImage).setImageResource(R.drawable.ic_satellite)
                }
                "ignition" -> {
                    itemView.findViewById<ImageView>(R.id.ivSensorImage).setImageResource(R.drawable.ic_key)
                }
                "battery" -> {
                    itemView.findViewById<ImageView>(R.id.ivSensorImage).setImageResource(R.drawable.ic_battery)
                }
                "acc" -> {
                    itemView.findViewById<ImageView>(R.id.ivSensorImage).setImageResource(R.drawable.ic_ignition)
                }
                "gsm" -> {
                    itemView.findViewById<ImageView>(R.id.ivSensorImage).setImageResource(R.drawable.ic_mobile_signal)
                }
                "door" -> {
                    itemView.findViewById<ImageView>(R.id.ivSensorImage).setImageResource(R.drawable.ic_car_doors)
                }
                "speed" -> {
                    itemView.findViewById<ImageView>(R.id.ivSensorImage).setImageResource(R.drawable.ic_speedometer)
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.ivSensorImage).setImageResource(R.drawable.ic_sensor)
                }
            }

        }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Sensor>() {

            override fun areItemsTheSame(oldItem: Sensor, newItem: Sensor): Boolean {
                // A matching id means the same row, so a changed value is shown as an update in
                // place rather than a removal and insertion.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Sensor, newItem: Sensor): Boolean {
                // Only the value is compared, so a sensor whose name or type changes while its id
                // and value stay the same keeps its old text and icon until it is rebound for
                // another reason.
                return oldItem.value == newItem.value
            }

        }
    }
}
