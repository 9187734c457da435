package android.gpswox.com.gpswoxclientv3.utils.map

import android.content.Context
import android.gpswox.com.gpswoxclientv3.models.devices.Device

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

/**
 * Draws the devices of the live map. A single device gets a marker titled with its name, showing
 * its prepared icon (Device.iconBitmapDescriptor) and tagged with the Device itself, so the info
 * window adapter and the click handlers know what was tapped. Icons that arrive later (loaded
 * from the server) are put on the existing marker by updateIcon.
 */
class MarkerObjectRender(
    context: Context?,
    map: GoogleMap,
    clusterManager: ClusterManager<Device>
) : DefaultClusterRenderer<Device>(context, map, clusterManager) {

    override fun onBeforeClusterItemRendered(item: Device, markerOptions: MarkerOptions) {
        markerOptions.title(item.name)
        // Without a prepared icon the renderer's default marker is kept.
        item.iconBitmapDescriptor?.let { markerOptions.icon(it) }
    }

    override fun onClusterItemRendered(clusterItem: Device, marker: Marker) {
        marker.tag = clusterItem
    }

    fun updateIcon(device: Device) {
        // Nothing happens while the device has no icon or no marker of its own, as when it is
        // drawn inside a cluster.
        val icon = device.iconBitmapDescriptor ?: return
        getMarker(device)?.icon = icon
    }
}
