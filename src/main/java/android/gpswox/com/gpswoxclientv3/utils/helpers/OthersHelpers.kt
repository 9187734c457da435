/*
 * Maps device properties to colours and builds the list for the language chooser.
 * getDeviceArrowColor returns a colour resource id from the device's icon colour name, while
 * getDeviceStatusColor resolves an actual colour int from the online status string.
 * getLanguagesList reads the stored language through ShPref via getSelectedLanguage and marks the
 * entry whose display name equals it. getAppInfo returns a fixed build description.
 */
package android.gpswox.com.gpswoxclientv3.utils.helpers

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.AppLanguage
import android.gpswox.com.gpswoxclientv3.models.devices.Device

import androidx.core.content.ContextCompat

import net.alexandroid.shpref.ShPref

object OthersHelpers {

    /**
     * Returns a resource id, not a resolved colour, so callers must still resolve it. Matching
     * ignores case, so "Blue" gives material_blue600. Null or unknown names fall back to the same
     * red as "red".
     */
    fun getDeviceArrowColor(dev: Device): Int {
        return when (dev.icon_color?.toLowerCase()) {
            "red" -> R.color.material_red600
            "blue" -> R.color.material_blue600
            "black" -> R.color.material_black
            "orange" -> R.color.material_orange600
            "green" -> R.color.material_green600
            "yellow" -> R.color.material_yellow600
            else -> R.color.material_red600
        }
    }

    /**
     * Joins four fixed label-value pairs with single spaces. The values are literal text and
     * change only when edited here.
     */
    fun getAppInfo(): String {
        val mInfo = StringBuilder()
        mInfo.append("Version Name: 3.5.6").append(' ')
        mInfo.append("Version Code: 269").append(' ')
        mInfo.append("Package Name: com.example.fleetapp.android").append(' ')
        mInfo.append("Version: MVVM")
        return mInfo.toString()
    }

    /**
     * Unlike getDeviceArrowColor, this resolves the colour int through the Context. "engine" and
     * "ack" share yellow, and a null or any other status gets the primary colour.
     */
    fun getDeviceStatusColor(context: Context, dev: Device): Int {
        return when (dev.online) {
            "offline" -> {
                ContextCompat.getColor(context, R.color.material_red500)
            }
            "engine" -> {
                ContextCompat.getColor(context, R.color.material_yellow500)
            }
            "online" -> {
                ContextCompat.getColor(context, R.color.material_green500)
            }
            "ack" -> {
                ContextCompat.getColor(context, R.color.material_yellow500)
            }
            else -> {
                ContextCompat.getColor(context, R.color.primary)
            }
        }
    }

    /**
     * The preference holds a display name, which getLanguagesList compares against localized
     * strings. When nothing is stored, or the stored text is empty, the English label is returned
     * instead, so the GB English entry is marked.
     */
    private fun getSelectedLanguage(context: Context): String {
        val language = ShPref.getString("language_key_pref", "")
        if (language == "") {
            return context.getString(R.string.english)
        } else {
            return language
        }
    }

    /**
     * Builds 19 entries in a fixed display order. Each entry holds a language code, a country
     * code, a localized name, a flag drawable and a selected flag. Selection compares display
     * names, so the stored value must exactly match the current localized text of an entry. If it
     * matches none, for example after the locale changes, no entry is marked.
     */
    fun getLanguagesList(context: Context): List<AppLanguage> {
        val languagesList = mutableListOf<AppLanguage>()
        languagesList.clear()
        val selectedLanguage = getSelectedLanguage(context)
        languagesList.add(AppLanguage("ar","AR", context.getString(R.string.arabic), R.drawable.ic_flag_nations_arabic ,selectedLanguage == context.getString(R.string.arabic) ))
        languagesList.add(AppLanguage("az","AZ", context.getString(R.string.azerbaijani), R.drawable.ic_flag_nation_azerbaijan ,selectedLanguage == context.getString(R.string.azerbaijani) ))
        languagesList.add(AppLanguage("en","GB", context.getString(R.string.english), R.drawable.ic_flag_nation_united_kingdom ,selectedLanguage == context.getString(R.string.english) ))
        // en-US and es-US share the United States flag; only the name and language code tell them
        // apart.
        languagesList.add(AppLanguage("en","US", context.getString(R.string.english_us), R.drawable.ic_flag_nation_united_states ,selectedLanguage == context.getString(R.string.english_us) ))
        languagesList.add(AppLanguage("es","US", context.getString(R.string.spanish_united_states), R.drawable.ic_flag_nation_united_states ,selectedLanguage == context.getString(R.string.spanish_united_states) ))
        languagesList.add(AppLanguage("en","NZ", context.getString(R.string.new_zealand), R.drawable.ic_flag_nation_new_zealand ,selectedLanguage == context.getString(R.string.new_zealand) ))
        languagesList.add(AppLanguage("fr","FR", context.getString(R.string.french), R.drawable.ic_flag_nation_france ,selectedLanguage == context.getString(R.string.french) ))
        languagesList.add(AppLanguage("de","DE", context.getString(R.string.german), R.drawable.ic_flag_nation_germany ,selectedLanguage == context.getString(R.string.german) ))
        languagesList.add(AppLanguage("de","AT", context.getString(R.string.german_austria), R.drawable.ic_flag_nation_austria ,selectedLanguage == context.getString(R.string.german_austria) ))
        languagesList.add(AppLanguage("iw","IL", context.getString(R.string.iw), R.drawable.ic_flag_nation_israel ,selectedLanguage == context.getString(R.string.iw) ))
        languagesList.add(AppLanguage("it","IT", context.getString(R.string.italian), R.drawable.ic_flag_nation_italy ,selectedLanguage == context.getString(R.string.italian) ))
        // Persian has an empty country code, unlike every other entry.
        languagesList.add(AppLanguage("fa","", context.getString(R.string.persian), R.drawable.ic_flag_nation_iran ,selectedLanguage == context.getString(R.string.persian) ))
        languagesList.add(AppLanguage("pt","PT", context.getString(R.string.portuguese), R.drawable.ic_flag_nation_portugal ,selectedLanguage == context.getString(R.string.portuguese) ))
        languagesList.add(AppLanguage("pt","BR", context.getString(R.string.portuguese_brazil), R.drawable.ic_flag_nation_brazil ,selectedLanguage == context.getString(R.string.portuguese_brazil) ))
        languagesList.add(AppLanguage("sr","RS", context.getString(R.string.serbian), R.drawable.ic_flag_nation_serbian ,selectedLanguage == context.getString(R.string.serbian) ))
        languagesList.add(AppLanguage("es","ES", context.getString(R.string.spanish), R.drawable.ic_flag_nation_spain ,selectedLanguage == context.getString(R.string.spanish) ))
        languagesList.add(AppLanguage("es","DO", context.getString(R.string.spanish_dominica), R.drawable.ic_flag_nation_dominica ,selectedLanguage == context.getString(R.string.spanish_dominica) ))
        languagesList.add(AppLanguage("es","MX", context.getString(R.string.spanish_mexico), R.drawable.ic_flag_nation_mexico ,selectedLanguage == context.getString(R.string.spanish_mexico) ))
        languagesList.add(AppLanguage("th","TH", context.getString(R.string.thai), R.drawable.ic_flag_nation_thailand ,selectedLanguage == context.getString(R.string.thai) ))
        return languagesList
    }
}
