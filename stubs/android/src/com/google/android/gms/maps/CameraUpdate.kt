// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services maps (not on these
// machines): a change of the camera, made by CameraUpdateFactory.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(
    private val description: String,
    internal val apply: (CameraPosition) -> CameraPosition
) {
    override fun toString(): String = description
}
