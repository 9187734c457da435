package android.gpswox.com.gpswoxclientv3.models.history

import android.gpswox.com.gpswoxclientv3.models.devices.Device
import ir.mirrajabi.searchdialog.core.Searchable

/**
 * A device as a row of the history device search dialog; it is found by its name.
 */
class SearchModel(val device: Device) : Searchable {

    /**
     * A device with no name gets an empty title, never null.
     */
    override fun getTitle(): String {
        return device.name ?: ""
    }
}
