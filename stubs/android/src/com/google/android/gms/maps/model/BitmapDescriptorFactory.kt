// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Play services
// maps (not on these machines): makes marker images from a drawable resource or a bitmap.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

object BitmapDescriptorFactory {

    @JvmStatic
    fun fromResource(resourceId: Int): BitmapDescriptor =
        BitmapDescriptor("resource 0x" + Integer.toHexString(resourceId), resourceId = resourceId)

    @JvmStatic
    fun fromBitmap(image: Bitmap): BitmapDescriptor =
        BitmapDescriptor("bitmap ${image.width}x${image.height}", bitmap = image)
}
