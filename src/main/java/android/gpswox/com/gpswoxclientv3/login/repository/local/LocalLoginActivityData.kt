package android.gpswox.com.gpswoxclientv3.login.repository.local

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.AppLanguage
import android.gpswox.com.gpswoxclientv3.utils.helpers.OthersHelpers

/**
 * What the login screen reads from the app itself: the server lists, the languages and the
 * build flavour.
 */
class LocalLoginActivityData(private val context: Context) {

    /**
     * The login screen only passes on the list that OthersHelpers builds from this object's
     * context.
     */
    fun getLanguagesList(): List<AppLanguage> = OthersHelpers.getLanguagesList(context)

    /** Names shown in the server spinner; index i names getActualServerList()[i]. */
    fun getDisplayedServerList(): List<String> =
        context.resources.getStringArray(R.array.login_servers_displayed).toList()

    /** The servers themselves; the entry "custom" asks the user for an address. */
    fun getActualServerList(): List<String> =
        context.resources.getStringArray(R.array.login_servers_actual).toList()

    /** "branded" for a build fixed to one server (R.string.ip), anything else otherwise. */
    fun getAppFlavor(): String = context.getString(R.string.app_flavor)
}
