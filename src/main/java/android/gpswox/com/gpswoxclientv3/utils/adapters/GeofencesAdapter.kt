/*
 * Lists geofences with each one's name, updatedAt value and active state, and reports user actions
 * through the two callbacks given at construction. A tap on the row passes the geofence to
 * onClick. A tap on rbActive flips that geofence's active flag in place, redraws the button, then
 * passes the same object to onActiveClick. Rows are matched by id in DIFF.
 */
package android.gpswox.com.gpswoxclientv3.utils.adapters

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.geofences.Geofence
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class GeofencesAdapter(private val onClick: (Geofence) -> Unit, private val onActiveClick: (Geofence) -> Unit) :
    ListAdapter<Geofence, GeofencesAdapter.ViewHolder>(DIFF) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_geofence, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position).let {
            holder.bindData(it, onClick, onActiveClick)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(geofence: Geofence, onClick: (Geofence) -> Unit, onActiveClick: (Geofence) -> Unit) {
            itemView.findViewById<TextView>(R.id.tvGeofenceName).text = geofence.name
            itemView.findViewById<TextView>(R.id.tvGeofenceCrationDate).text = geofence.updatedAt
            // Only an active value of 1 shows as checked; any other value shows unchecked.
            itemView.findViewById<RadioButton>(R.id.rbActive).isChecked = geofence.active == 1

            itemView.setOnClickListener {
                onClick(geofence)
            }
            // Both listeners are set again on every bind, so a recycled row reports the geofence
            // it now shows, not the one it showed before.
            itemView.findViewById<RadioButton>(R.id.rbActive).setOnClickListener {
                // The list's own object is changed: 1 becomes 0, and any other value becomes 1.
                // The button is then set from the new value, so it matches what onActiveClick
                // receives.
                geofence.active = if (geofence.active == 1) 0 else  1
                itemView.findViewById<RadioButton>(R.id.rbActive).isChecked = geofence.active == 1
                onActiveClick(geofence)
            }
        }
    }

    companion object {
        private val DIFF: DiffUtil.ItemCallback<Geofence> =
            object : DiffUtil.ItemCallback<Geofence>() {
                override fun areItemsTheSame(oldItem: Geofence, newItem: Geofence): Boolean {
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: Geofence,
                    newItem: Geofence
                ): Boolean {
                    // Only name, coordinates and polygonColor count as content, so a list where
                    // just active or updatedAt changed does not rebind that row.
                    return oldItem.name == newItem.name && oldItem.coordinates == newItem.coordinates && oldItem.polygonColor == newItem.polygonColor
                }
            }
    }
}
