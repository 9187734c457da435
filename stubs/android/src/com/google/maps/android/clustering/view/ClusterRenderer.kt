// Replacement for com.google.maps.android.clustering.view.ClusterRenderer of android-maps-utils
// (the served library links against the real Google Play services maps classes, which are replaced
// here): what a ClusterManager needs from the object that turns clusters into markers.
package com.google.maps.android.clustering.view

import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

interface ClusterRenderer<T : ClusterItem> {
    /** Shows these clusters in place of the ones shown before. */
    fun onClustersChanged(clusters: Set<Cluster<T>>)

    fun setOnClusterClickListener(listener: ClusterManager.OnClusterClickListener<T>?)

    fun setOnClusterItemClickListener(listener: ClusterManager.OnClusterItemClickListener<T>?)

    /** A tap on a marker; true when the marker is one of this renderer's and a listener consumed it. */
    fun onMarkerClick(marker: Marker): Boolean

    /** Called when the renderer is set on the manager. */
    fun onAdd()

    /** Called when the renderer is replaced: its markers leave the map. */
    fun onRemove()
}
