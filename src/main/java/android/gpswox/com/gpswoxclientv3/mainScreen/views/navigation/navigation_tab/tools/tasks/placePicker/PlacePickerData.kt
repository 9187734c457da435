package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.placePicker

import com.google.android.gms.maps.model.LatLng

/**
 * The place picked on the map: its looked-up address and its position. It travels as Gson JSON
 * in the picker's result.
 */
class PlacePickerData(private val address: String? = null, private val latLng: LatLng? = null) {

    /**
     * Both fields default to null, so an empty pick is possible and callers must check each
     * getter.
     */
    fun getAddress(): String? = address

    fun getLatLng(): LatLng? = latLng
}
