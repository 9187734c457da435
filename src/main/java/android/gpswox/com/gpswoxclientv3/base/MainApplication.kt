/*
 * Application subclass that runs at each process start: it keeps the system-created instance in a
 * companion field, initialises ShPref in private mode and the ThreeTen time zone data, and on
 * Android O and later registers a high-importance notification channel. onLanguageChanged records
 * a chosen AppLanguage in ShPref and, through LanguageHelper, stores the language and country
 * codes only when they are non-empty and differ from the stored ones, then saves the full language
 * name.
 */
package android.gpswox.com.gpswoxclientv3.base

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.AppLanguage
import android.gpswox.com.gpswoxclientv3.utils.helpers.LanguageHelper
import android.os.Build
import androidx.annotation.RequiresApi
import com.jakewharton.threetenabp.AndroidThreeTen
import net.alexandroid.shpref.ShPref

class MainApplication: Application() {

    companion object {
        /**
         * Null until the system runs onCreate.
         */
        private var mInstance : MainApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this

        // shared references init
        ShPref.init(this, Context.MODE_PRIVATE)

        AndroidThreeTen.init(this)

        // create notifications chanel for in app notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, which is why both this check and the
            // RequiresApi annotation are needed.
            registerInAppNotificationsChannel()
        }
    }

    /**
     * Returns the instance the system created (kept in onCreate), also when called on another
     * MainApplication object.
     */
    fun mMainApplicationInstance(): MainApplication {
        if (mInstance == null) {
            mInstance = MainApplication()
        }
        return mInstance!!
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun registerInAppNotificationsChannel() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = getString(R.string.default_notification_channel_id)
        val description = getString(R.string.notif_chanel_description)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(channelId, getString(R.string.notif_chanel_name), importance)
        channel.importance = importance
        channel.description = description
        channel.enableLights(true)
        channel.lightColor = Color.BLUE
        channel.setShowBadge(true)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        // Calling this on every start is harmless, because an existing channel with the same id
        // keeps its user settings and only its name and description are updated.
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * The raw language code always goes to ShPref, even when empty, while LanguageHelper only
     * receives non-empty changed values; for example, code "" with country "US" writes "" to
     * ShPref, skips the language and stores "US" only if it differs from the saved country.
     */
    fun onLanguageChanged(appLanguage: AppLanguage) {
        // store the language code in the shpref
        ShPref.put("language_code_key_pref", appLanguage.languageCode)

        // store the language and country in shared refrences
        if (appLanguage.languageCode != "" && appLanguage.languageCode != LanguageHelper.getUserLanguage(this)) {
            LanguageHelper.storeUserLanguage(this, appLanguage.languageCode)
        }
        if (appLanguage.countryCode != "" && appLanguage.countryCode != LanguageHelper.getUserCountry(this)) {
            LanguageHelper.storeUserCountry(this, appLanguage.countryCode)
        }

        // Saved every time, even when both codes were skipped.
        LanguageHelper.saveUserSelectedLanguage(appLanguage.languageFullName)
    }

}
