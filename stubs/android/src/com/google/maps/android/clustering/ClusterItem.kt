// Replacement for com.google.maps.android.clustering.ClusterItem of android-maps-utils (the served
// library links against the real Google Play services maps classes, which are replaced here): an
// object that a ClusterManager puts on the map.
package com.google.maps.android.clustering

import com.google.android.gms.maps.model.LatLng

interface ClusterItem {
    fun getPosition(): LatLng
    fun getTitle(): String?
    fun getSnippet(): String?
}
