// Replacement for com.google.maps.android.clustering.ClusterManager of android-maps-utils (the
// served library links against the real Google Play services maps classes, which are replaced
// here). It keeps the items, groups them by screen distance at the map's zoom and hands the groups
// to its renderer, which makes the markers. Set it as the map's camera-idle listener to re-group
// after a zoom, and as its marker-click listener to hear taps on clusters and items.
package com.google.maps.android.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.view.ClusterRenderer
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

class ClusterManager<T : ClusterItem>(
    private val context: Context?,
    private val map: GoogleMap
) : GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    fun interface OnClusterClickListener<T : ClusterItem> {
        fun onClusterClick(cluster: Cluster<T>): Boolean
    }

    fun interface OnClusterItemClickListener<T : ClusterItem> {
        fun onClusterItemClick(item: T): Boolean
    }

    private val items = mutableListOf<T>()
    private var clusterClickListener: OnClusterClickListener<T>? = null
    private var itemClickListener: OnClusterItemClickListener<T>? = null
    private var clusteredAtZoom: Float? = null

    var renderer: ClusterRenderer<T> = DefaultClusterRenderer(context, map, this)
        set(value) {
            field.onRemove()
            field = value
            value.setOnClusterClickListener(clusterClickListener)
            value.setOnClusterItemClickListener(itemClickListener)
            value.onAdd()
            clusteredAtZoom = null
        }

    fun addItems(newItems: Collection<T>) {
        items.addAll(newItems)
    }

    fun clearItems() {
        items.clear()
    }

    fun setOnClusterClickListener(listener: OnClusterClickListener<T>?) {
        clusterClickListener = listener
        renderer.setOnClusterClickListener(listener)
    }

    fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>?) {
        itemClickListener = listener
        renderer.setOnClusterItemClickListener(listener)
    }

    /** Groups the items for the map's current zoom and lets the renderer show the groups. */
    fun cluster() {
        // Groups and renders at once on this thread; the real cluster() does the grouping in the
        // background.
        val zoom = map.cameraPosition.zoom
        clusteredAtZoom = zoom
        renderer.onClustersChanged(makeClusters(zoom))
    }

    override fun onCameraIdle() {
        if (clusteredAtZoom != map.cameraPosition.zoom) cluster()
    }

    override fun onMarkerClick(marker: Marker): Boolean = renderer.onMarkerClick(marker)

    /**
     * Items closer than CLUSTER_DISTANCE_PX on screen (256 px world tiles scaled by 2^zoom) to a
     * not yet grouped item join its group; the group sits at the mean position of its items.
     */
    private fun makeClusters(zoom: Float): Set<Cluster<T>> {
        val scale = 256.0 * 2.0.pow(zoom.toDouble())
        val points = items.map { it to worldPoint(it.getPosition(), scale) }
        val taken = BooleanArray(points.size)
        val result = LinkedHashSet<Cluster<T>>()
        for (i in points.indices) {
            if (taken[i]) continue
            val (cx, cy) = points[i].second
            val members = mutableListOf<T>()
            // An item goes to the first group in reach; the real algorithm moves it to the group
            // whose seed item is nearest.
            for (j in i until points.size) {
                if (taken[j]) continue
                val (x, y) = points[j].second
                if (abs(x - cx) <= CLUSTER_DISTANCE_PX && abs(y - cy) <= CLUSTER_DISTANCE_PX) {
                    taken[j] = true
                    members.add(points[j].first)
                }
            }
            result.add(StaticCluster(members))
        }
        return result
    }

    private fun worldPoint(p: LatLng, scale: Double): Pair<Double, Double> {
        val x = (p.longitude + 180.0) / 360.0 * scale
        val s = sin(p.latitude * PI / 180.0).coerceIn(-0.9999, 0.9999)
        val y = (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * scale
        return x to y
    }

    private class StaticCluster<T : ClusterItem>(override val items: List<T>) : Cluster<T> {
        /**
         * Mean of the items here; the real algorithm puts a cluster at the position of the item it
         * grew from.
         */
        override val position: LatLng = LatLng(
            items.sumOf { it.getPosition().latitude } / items.size,
            items.sumOf { it.getPosition().longitude } / items.size
        )
        override val size: Int
            get() = items.size
    }

    private companion object {
        const val CLUSTER_DISTANCE_PX = 100.0
    }
}
