/*
 * Shows a list of Device objects in a RecyclerView, one item_device row per device. When a new
 * list is submitted, DIFF_CALLBACK matches rows by id and compares a handful of fields to decide
 * which rows to rebind. onBindViewHolder takes the device at a position and hands it to
 * ViewHolder.bind, together with the three callbacks passed to the constructor. bind fills the
 * texts, shows or hides views according to the online status, and colours the status strip. The
 * select button flips device_data.active on the Device object itself before reporting the device
 * through checkClickListener.
 */
package android.gpswox.com.gpswoxclientv3.utils

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setGone
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.setVisible
import android.gpswox.com.gpswoxclientv3.models.devices.Device
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_device.view.*

class DevicesAdapter(
    private val clickListener:(Device) -> Unit,
    private val moreClickListener:(Device) -> Unit,
    private val checkClickListener:(Device) -> Unit,
) : ListAdapter<Device, DevicesAdapter.ViewHolder>(DIFF_CALLBACK) {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(device: Device,
                 clickListener: (Device) -> Unit,
                 moreClickListener: (Device) -> Unit,
                 checkClickListener: (Device) -> Unit) {

            // Speed and unit are joined with a space; for example, speed 45 and unit "km" give "45
            // km".
            val speedText = device.speed.toString() + " " + device.unit_of_distance
            itemView.tvDeviceName.text = device.name
            itemView.tvCreationDate.text = device.time
            itemView.tvDeviceSpeed.text = speedText

            // Only these four status strings change visibility; "offline" and "engine" hide all
            // three views.
            when (device.online) {
                "online" -> {
                    if (speedText.isNotEmpty()) itemView.ivEngineStatus.setVisible()
                    itemView.tvDeviceSpeed.setVisible()
                    itemView.tvStopDuration.setGone()
                }
                "offline" -> {
                    itemView.ivEngineStatus.setGone()
                    itemView.tvDeviceSpeed.setGone()
                    itemView.tvStopDuration.setGone()
                }
                "engine" -> {
                    itemView.ivEngineStatus.setGone()
                    itemView.tvDeviceSpeed.setGone()
                    itemView.tvStopDuration.setGone()
                }
                "ack" -> {
                    itemView.ivEngineStatus.setGone()
                    itemView.tvDeviceSpeed.setVisible()
                    if (device.stop_duration?.isNotEmpty() == true) {
                        itemView.tvStopDuration.setVisible()
                        itemView.tvDeviceSpeed.text = device.stop_duration.toString()
                    } else itemView.tvStopDuration.setGone()
                }
                else -> {}
            }

            // Maps icon_color to a colour resource for the strip; any other value sets no
            // background in this bind.
            when (device.icon_color) {
                "green" -> {
                    itemView.llStatusColor.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.green))
                }
                "blue" -> {
                    itemView.llStatusColor.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.blue))
                }
                "red" -> {
                    itemView.llStatusColor.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.red))
                }
                "orange" -> {
                    itemView.llStatusColor.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.orange))
                }
                "yellow" -> {
                    itemView.llStatusColor.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.yellow))
                }
                "black" -> {
                    itemView.llStatusColor.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.material_black))
                }
                else -> {}
            }
            // Recycled views keep their old state, so the selection is always reset here
            itemView.rbDeviceSelect.isChecked = device.device_data?.active == 1
            itemView.ivDeviceMore.setOnClickListener {
                moreClickListener(device)
            }

            // Any active value other than 1, including 0, becomes 1, and 1 becomes 0. If
            // device_data is null, nothing is changed, the button ends unchecked, and
            // checkClickListener still fires.
            itemView.rbDeviceSelect.setOnClickListener {
                if (device.device_data?.active != 1){
                    device.device_data?.active = 1
                } else device.device_data?.active = 0
                itemView.rbDeviceSelect.isChecked = device.device_data?.active == 1
                checkClickListener(device)
            }
            // Listeners are set again on every bind, so each one captures the device currently
            // shown in this recycled holder.
            itemView.setOnClickListener {
                clickListener(device)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = getItem(position)
        holder.bind(item, clickListener, moreClickListener, checkClickListener)

    }

    companion object {
        val DIFF_CALLBACK: DiffUtil.ItemCallback<Device> = object : DiffUtil.ItemCallback<Device>() {
            // Rows are the same item when their ids match, even if other fields differ.
            override fun areItemsTheSame(oldItem: Device, newItem: Device): Boolean {
                return oldItem.id == newItem.id
            }

            // stop_duration, unit_of_distance and device_data are not compared, so a new list that
            // changes only those fields does not rebind the row.
            override fun areContentsTheSame(oldItem: Device, newItem: Device): Boolean {
                return oldItem.name == newItem.name &&
                        oldItem.online == newItem.online &&
                        oldItem.icon_color == newItem.icon_color &&
                        oldItem.engine_status == newItem.engine_status &&
                        oldItem.speed == newItem.speed &&
                        oldItem.time == newItem.time
            }

        }
    }
}
