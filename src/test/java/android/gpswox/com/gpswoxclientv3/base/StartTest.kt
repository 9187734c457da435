/*
 * Checks where SplashActivity sends the user: with nothing stored in ShPref it opens LoginActivity
 * and finishes itself, and with the remember-me flag and an API hash stored it opens
 * MainMapActivity.
 */
package android.gpswox.com.gpswoxclientv3.base

import android.gpswox.com.gpswoxclientv3.AppTest
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {

    @Test
    fun startOpensLoginWhenNothingIsRemembered() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        follow(LoginActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun startOpensMapWhenRemembered() {
        // Both keys are set, since the remember-me flag alone is not what this test relies on.
        ShPref.put("user_remember_me_status", true)
        ShPref.put("user_hash_key_api", "some-hash")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        follow(MainMapActivity::class.java)
    }
}
