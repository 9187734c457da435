/*
 * Checks the drawer menu page that openMenu reaches from the map screen: the signed-in user's
 * name, the six buttons in order, the screen or mail intent that the first five open, and logout.
 * The server's data is read back to see what logout sent, along with the stored hash and the
 * posted notifications.
 */
package android.gpswox.com.gpswoxclientv3.history

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.SetupActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.ToolsActivity
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NavigationMenuTest : HistoryAppTest() {

    @Test
    fun menuShowsTheUserAndEachButtonOpensItsScreen() {
        val menu = openMenu().requireView()
        assertEquals("demo@example.com", menu.findViewById<TextView>(R.id.tvUsername).text.toString())
        val list = menu.findViewById<RecyclerView>(R.id.rcMenuButtons)
        val titles = listOf(R.string.addNewDevice, R.string.history, R.string.tools, R.string.setup, R.string.support, R.string.logout)
        // Waits until all six rows are laid out before they are read.
        until { list.childCount == 6 }
        assertEquals(titles.map { app.getString(it) }, (0 until 6).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvMenuItemTitle).text.toString()
        })

        val screens = listOf(AddEditObjectActivity::class.java, HistorySelectActivity::class.java, ToolsActivity::class.java, SetupActivity::class.java)
        // nextStartedActivity takes each intent off the queue, so every tap is checked against
        // only the activity it started.
        screens.forEachIndexed { position, screen ->
            tapRow(menu, R.id.rcMenuButtons, position)
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component?.className)
        }
        // Support opens a mail intent addressed to support_email rather than an activity of the
        // app.
        tapRow(menu, R.id.rcMenuButtons, 4)
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(app.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    @Test
    fun logoutTellsTheServerThenClearsSettingsAndNotificationsAndOpensLogin() {
        val menu = openMenu().requireView()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A notification is posted first so that logout's clearing of notifications can be seen.
        notifications.notify(7, NotificationCompat.Builder(app, "alerts").setSmallIcon(R.drawable.ic_history).build())

        tapRow(menu, R.id.rcMenuButtons, 5)
        // Login is started only after the server's reply, so the test waits for it instead of
        // checking at once.
        until { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        // The server took the logout key under the signed-in user's hash.
        assertEquals("logoutkey", server.data().getAsJsonArray("users")[0].asJsonObject["fcm_token"].asString)
        // The stored hash reads back as the empty default after logout.
        assertEquals("", ShPref.getString("user_hash_key_api", ""))
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        follow(LoginActivity::class.java)
        // Logout also finishes the map screen.
        assertTrue(map.isFinishing)
    }
}
