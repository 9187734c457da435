package android.gpswox.com.gpswoxclientv3.models.setup.edit_setup_data

import android.gpswox.com.gpswoxclientv3.models.setup.sms_template.UserDst

/**
 * Bundles the daylight saving lists of the setup data with the user's own DST setting, so they
 * reach the view model in one value. Built locally, not parsed from JSON.
 */
class DSTData {
    /**
     * Both lists start empty and are filled in place; val only fixes the reference.
     */
    val dstCountries: MutableList<DstCountry> = mutableListOf()
    val dstTypes: MutableList<DstType> = mutableListOf()
    var userDst: UserDst? = null
}
