// Stand-in for com.google.android.gms.maps.MapView of Google Play services maps, which draws through
// a host program these machines lack. This view draws nothing: it owns one GoogleMap stand-in (the
// map's state) and hands it to getMapAsync callbacks on the main thread once onCreate was called and
// the view is on screen (attached to a window), the way a real map becomes ready after its screen.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val map = GoogleMap(this)
    private var created = false
    private val pending = mutableListOf<OnMapReadyCallback>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun onCreate(savedInstanceState: Bundle?) {
        created = true
        deliverPending()
    }

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    fun getMapAsync(callback: OnMapReadyCallback) {
        pending.add(callback)
        deliverPending()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        deliverPending()
    }

    private fun deliverPending() {
        if (!created || !isAttachedToWindow || pending.isEmpty()) return
        val callbacks = pending.toList()
        pending.clear()
        // Like the real map, the callbacks come later on the main thread, never inside this call.
        mainHandler.post { callbacks.forEach { it.onMapReady(map) } }
    }

    /** For tests and the device stand-in: the map this view holds. */
    fun getMapForTest(): GoogleMap = map

    /** For the device stand-in's screen listing: what the map holds, as text. */
    fun describe(): String = map.describe()
}
