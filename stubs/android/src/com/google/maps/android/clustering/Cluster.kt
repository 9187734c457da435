// Replacement for com.google.maps.android.clustering.Cluster of android-maps-utils (the served
// library links against the real Google Play services maps classes, which are replaced here): a
// group of items that lie close together at the current zoom.
package com.google.maps.android.clustering

import com.google.android.gms.maps.model.LatLng

interface Cluster<T : ClusterItem> {
    val position: LatLng
    val items: Collection<T>
    val size: Int
}
