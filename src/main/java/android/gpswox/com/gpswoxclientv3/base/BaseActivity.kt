package android.gpswox.com.gpswoxclientv3.base

import android.content.Context
import android.gpswox.com.gpswoxclientv3.utils.helpers.LanguageHelper
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: each one starts in the language the user picked, so a recreate()
 * after a language change shows the new language.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Wraps the context before the base class sees it, so resources resolve in the saved language
     * from the start.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageHelper.onAttach(newBase))
    }
}
