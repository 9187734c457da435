/*
 * Routing screen with no layout: it reads the remember-me flag and stored user hash from ShPref,
 * starts MainMapActivity for a remembered session and LoginActivity otherwise, then finishes so
 * Back does not return here.
 */
package android.gpswox.com.gpswoxclientv3.base

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import net.alexandroid.shpref.ShPref

class SplashActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val nextIntent = Intent(this, LoginActivity::class.java)
        val userRemembered = ShPref.getBoolean("user_remember_me_status", false)
        val userHash = ShPref.getString("user_hash_key_api","")

        // For example, remembered true with an empty hash gives false, so the intent keeps
        // LoginActivity as its target.
        when(userConnected(userRemembered, userHash)) {
            true -> {
                nextIntent.setClass(this, MainMapActivity::class.java)
            }
            false -> nextIntent
        }
        startActivity(nextIntent)
        finish()
    }
    /**
     * Both conditions must hold.
     */
    private fun userConnected(userRememberStatus: Boolean, userHashKey: String): Boolean {
        return (userRememberStatus && userHashKey.isNotEmpty())
    }

}
