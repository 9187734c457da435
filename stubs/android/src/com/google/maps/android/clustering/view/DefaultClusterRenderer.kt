// Replacement for com.google.maps.android.clustering.view.DefaultClusterRenderer of
// android-maps-utils (the served library links against the real Google Play services maps classes,
// which are replaced here). Each time the clusters change it removes its markers and adds new
// ones: one marker per group of at least minClusterSize items (titled with the count), one marker
// per item otherwise. Subclasses shape the markers through the onBefore...Rendered hooks (options
// before adding) and the on...Rendered hooks (the added marker).
package com.google.maps.android.clustering.view

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

open class DefaultClusterRenderer<T : ClusterItem>(
    protected val context: Context?,
    protected val map: GoogleMap,
    protected val clusterManager: ClusterManager<T>
) : ClusterRenderer<T> {

    var minClusterSize: Int = 4

    private val itemMarkers = LinkedHashMap<T, Marker>()
    private val clusterMarkers = LinkedHashMap<Marker, Cluster<T>>()
    private var clusterClickListener: ClusterManager.OnClusterClickListener<T>? = null
    private var itemClickListener: ClusterManager.OnClusterItemClickListener<T>? = null

    /**
     * Replaces every marker at once, on the caller's thread; the library works in the background,
     * keeps unchanged markers and animates the rest.
     */
    override fun onClustersChanged(clusters: Set<Cluster<T>>) {
        removeMarkers()
        for (cluster in clusters) {
            if (shouldRenderAsCluster(cluster)) {
                val options = MarkerOptions().position(cluster.position)
                onBeforeClusterRendered(cluster, options)
                val marker = map.addMarker(options)
                clusterMarkers[marker] = cluster
                onClusterRendered(cluster, marker)
            } else {
                for (item in cluster.items) {
                    val options = MarkerOptions().position(item.getPosition())
                    onBeforeClusterItemRendered(item, options)
                    val marker = map.addMarker(options)
                    itemMarkers[item] = marker
                    onClusterItemRendered(item, marker)
                }
            }
        }
    }

    protected open fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean = cluster.size >= minClusterSize

    /** Gives the item's marker the item's title and snippet. */
    protected open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {
        item.getTitle()?.let { markerOptions.title(it) }
        item.getSnippet()?.let { markerOptions.snippet(it) }
    }

    protected open fun onClusterItemRendered(clusterItem: T, marker: Marker) {}

    /** Gives a cluster's marker the number of its items as title and as image. */
    protected open fun onBeforeClusterRendered(cluster: Cluster<T>, markerOptions: MarkerOptions) {
        // The library draws bucketed counts such as "20+" and sets no title; here both are the
        // exact count.
        markerOptions.title(cluster.size.toString()).icon(BitmapDescriptor("cluster of ${cluster.size}"))
    }

    protected open fun onClusterRendered(cluster: Cluster<T>, marker: Marker) {}

    fun getMarker(clusterItem: T): Marker? = itemMarkers[clusterItem]

    fun getClusterItem(marker: Marker): T? = itemMarkers.entries.firstOrNull { it.value == marker }?.key

    fun getCluster(marker: Marker): Cluster<T>? = clusterMarkers[marker]

    override fun setOnClusterClickListener(listener: ClusterManager.OnClusterClickListener<T>?) {
        clusterClickListener = listener
    }

    override fun setOnClusterItemClickListener(listener: ClusterManager.OnClusterItemClickListener<T>?) {
        itemClickListener = listener
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        getCluster(marker)?.let { return clusterClickListener?.onClusterClick(it) ?: false }
        getClusterItem(marker)?.let { return itemClickListener?.onClusterItemClick(it) ?: false }
        return false
    }

    override fun onAdd() {}

    override fun onRemove() {
        removeMarkers()
    }

    private fun removeMarkers() {
        itemMarkers.values.forEach { it.remove() }
        clusterMarkers.keys.forEach { it.remove() }
        itemMarkers.clear()
        clusterMarkers.clear()
    }
}
