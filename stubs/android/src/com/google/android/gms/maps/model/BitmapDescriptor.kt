// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services maps (not
// on these machines): the image of a marker. Nothing is drawn; it keeps what the image was made
// from, so the map can tell it as text.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(
    val description: String,
    val bitmap: Bitmap? = null,
    val resourceId: Int = 0
) {
    override fun toString(): String = description
}
