/*
 * Drives the login screen, starting from the splash screen: custom server entry, sign-in,
 * remember-me at the next start, input checks, the http fallback, the language choice, the manual
 * and support links, and two resource-qualifier setups that change the server. Results are read
 * back from ShPref keys, toasts and the shadow application's queue of started activities.
 * nextStarted takes one intent off that queue per call, so tests call it in the order the screens
 * start.
 */
package android.gpswox.com.gpswoxclientv3.login

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.AppTest
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.SplashActivity
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    /**
     * The splash screen routes to login, and follow starts that activity.
     */
    private fun start(): LoginActivity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return follow(LoginActivity::class.java)
    }

    /** Picks "Custom" in the server spinner and types [url] into the dialog that opens. */
    private fun LoginActivity.customServer(url: String) {
        // Position 1 of the spinner is the custom choice, which opens the URL dialog.
        findViewById<Spinner>(R.id.serverSelectSpinner).setSelection(1)
        // Runs the looper so the dialog that the selection posts is shown before it is read.
        shadowOf(mainLooper).idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etInput).setText(url)
        dialog.findViewById<View>(R.id.btnPositive).performClick()
    }

    private fun LoginActivity.signIn(email: String, password: String, remember: Boolean = false) {
        findViewById<EditText>(R.id.etUsername).setText(email)
        findViewById<EditText>(R.id.etPassword).setText(password)
        if (remember) findViewById<View>(R.id.cbRememberMe).performClick()
        findViewById<View>(R.id.btnSignIn).performClick()
    }

    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun signInStoresHashAndOpensMap() {
        val login = start()
        login.customServer(server.url())
        login.signIn("demo@example.com", "demo123")
        waitFor { login.isFinishing }
        // The stored base URL is the server's URL with "api/" appended.
        assertEquals(server.url() + "api/", ShPref.getString("base_app_url", ""))
        assertNotEquals("", ShPref.getString("user_hash_key_api", ""))
        assertEquals(MainMapActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun rememberMeIsReadAtNextStart() {
        val login = start()
        login.customServer(server.url())
        login.signIn("demo@example.com", "demo123", remember = true)
        waitFor { login.isFinishing }
        // Takes the map intent off the queue so the next check sees only what the second splash
        // screen starts.
        nextStarted() // the map, opened by the sign-in
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The second start goes straight to the map because the sign-in was remembered.
        assertEquals(MainMapActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        val login = start()
        login.customServer(server.url())
        login.signIn("demo@example.com", "wrong")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
    }

    @Test
    fun invalidEmailAndEmptyPasswordAreRefused() {
        val login = start()
        // These checks run before any request, so each toast is there right after the click.
        login.signIn("not-an-email", "demo123")
        assertEquals(login.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast())
        login.signIn("demo@example.com", "")
        assertEquals(login.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast())
        // Neither refused sign-in started a screen.
        assertNull(nextStarted())
    }

    @Test
    fun customServerOpensOneDialogAndRefusesInvalidUrl() {
        val login = start()
        login.customServer("not a url")
        // An invalid URL leaves exactly one dialog open instead of closing or stacking a new one.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        assertEquals("Url is not valid!", ShadowToast.getTextOfLatestToast())
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etInput).setText(server.url())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun httpOnlyServerIsReachedAfterHttpsFails() {
        val login = start()
        // Given with no scheme, the address needs the https attempt to fail before http is tried.
        login.customServer("127.0.0.1:" + server.port())
        login.signIn("demo@example.com", "demo123")
        // A 60 bound, since the failed https attempt comes first.
        waitFor(60) { login.isFinishing }
        assertEquals(server.url() + "api/", ShPref.getString("base_app_url", ""))
    }

    @Test
    fun languagePickIsStoredAndRecreatesScreen() {
        val login = start()
        login.findViewById<View>(R.id.tvLanguage).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvLanguage)
        // The item click is given no view, only the position of French in the screen's language
        // list.
        list.performItemClick(null, login.appLanguagesList.indexOfFirst { it.languageCode == "fr" }, 0)
        shadowOf(login.mainLooper).idle()
        assertEquals("fr", ShPref.getString("language_code_key_pref", ""))
        // The language pick recreates the screen, so this instance ends up destroyed.
        assertTrue(login.isDestroyed)
    }

    @Test
    fun manualAndSupportOpenBrowserAndMail() {
        val login = start()
        login.findViewById<View>(R.id.tvManual).performClick()
        val browse = nextStarted()
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals(login.getString(R.string.manual_link), browse.dataString)
        login.findViewById<View>(R.id.tvSupport).performClick()
        // Support opens a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        val mail = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(login.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals(login.getString(R.string.getSupport), mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    @Config(qualifiers = "mcc998")
    fun demoEndsInConnectionFailureMessage() {
        start().findViewById<View>(R.id.tvDemoButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Connection Failure, check your internet connection", ShadowToast.getTextOfLatestToast())
        // the demo went to the closed local port that this build's server_domain names, https first, then http
        assertEquals("http://127.0.0.1:1/api/", ShPref.getString("base_app_url", ""))
    }

    @Test
    @Config(qualifiers = "mcc999")
    fun brandedFlavourFixesServer() {
        val login = start()
        assertEquals("https://127.0.0.1:8080/api/", ShPref.getString("base_app_url", ""))
        // The server selector, the demo button and the manual link are all hidden in this setup.
        for (id in listOf(R.id.llServerSelectContainer, R.id.tvDemoButton, R.id.tvManual)) {
            assertEquals(View.GONE, login.findViewById<View>(id).visibility)
        }
    }
}
