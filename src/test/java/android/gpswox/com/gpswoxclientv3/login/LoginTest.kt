package android.gpswox.com.gpswoxclientv3.login

import android.gpswox.com.gpswoxclientv3.AppTest
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {

    @Test
    fun customServerOpensOneDialog() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val spinner = login.findViewById<Spinner>(R.id.serverSelectSpinner)
        spinner.setSelection(1)
        waitFor { true }
        Thread.sleep(200)
        waitFor { true }
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }
}
