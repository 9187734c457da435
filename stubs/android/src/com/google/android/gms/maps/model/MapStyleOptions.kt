// Stand-in for com.google.android.gms.maps.model.MapStyleOptions of Google Play services maps (not
// on these machines): a map style given as JSON text.
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(val json: String) {

    companion object {
        /** Reads the style JSON from a raw resource (res/raw). */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions {
            val text = context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
            return MapStyleOptions(text)
        }
    }
}
