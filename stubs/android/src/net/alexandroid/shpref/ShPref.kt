// Replacement for net.alexandroid.shpref (not served): the members the app calls, kept in the
// app's SharedPreferences.
package net.alexandroid.shpref

import android.content.Context
import android.content.SharedPreferences

object ShPref {
    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context, mode: Int) {
        prefs = context.getSharedPreferences(context.packageName + "_shpref", mode)
    }

    /** Stores a String, Boolean or Int under the key; null removes it. */
    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    @JvmStatic
    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    @JvmStatic
    fun clear() = prefs.edit().clear().apply()
}
