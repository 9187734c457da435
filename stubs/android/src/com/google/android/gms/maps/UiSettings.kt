// Stand-in for com.google.android.gms.maps.UiSettings of Google Play services maps (not on these
// machines): the map's built-in controls, kept as flags.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isCompassEnabled: Boolean = true
    var isMapToolbarEnabled: Boolean = true
}
