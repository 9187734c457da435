package android.gpswox.com.gpswoxclientv3.utils.helpers

import android.content.Context
import android.content.res.Configuration
import net.alexandroid.shpref.ShPref
import java.util.Locale

/**
 * Keeps the language and country the user picked and applies them to activity contexts
 * (BaseActivity.attachBaseContext). Stored apart from ShPref, so a logout keeps the language.
 */
object LanguageHelper {

    private const val PREFS_NAME = "language_helper"
    private const val KEY_LANGUAGE = "user_language"
    private const val KEY_COUNTRY = "user_country"

    /**
     * Falls back to the device language while nothing is stored; once onAttach has run, that
     * default is the stored locale itself.
     */
    fun getUserLanguage(context: Context): String =
        prefs(context).getString(KEY_LANGUAGE, null) ?: Locale.getDefault().language

    fun storeUserLanguage(context: Context, language: String) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply()
    }

    fun getUserCountry(context: Context): String =
        prefs(context).getString(KEY_COUNTRY, null) ?: Locale.getDefault().country

    fun storeUserCountry(context: Context, country: String) {
        prefs(context).edit().putString(KEY_COUNTRY, country).apply()
    }

    /** The display name of the picked language, which the language lists mark as selected. */
    fun saveUserSelectedLanguage(languageFullName: String) {
        ShPref.put("language_key_pref", languageFullName)
    }

    /** The context with the stored locale; unchanged while nothing has been picked. */
    fun onAttach(context: Context): Context {
        val stored = prefs(context)
        // Either key alone is enough to apply a locale; the missing one then comes from the
        // current default.
        if (!stored.contains(KEY_LANGUAGE) && !stored.contains(KEY_COUNTRY)) return context

        val locale = Locale(getUserLanguage(context), getUserCountry(context))
        // The process default changes too, so Locale.getDefault() elsewhere follows the pick, for
        // example the lang parameter of NetworkingManager when no code is stored there.
        Locale.setDefault(locale)
        // This is a copy, so the resources of the passed context keep their own configuration.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        // Right-to-left languages also flip the layout direction.
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
