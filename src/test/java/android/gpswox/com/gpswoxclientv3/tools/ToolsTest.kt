/*
 * Opens the tools screen once and taps each of eight buttons in turn. Under Robolectric a started
 * activity is only recorded, so the tools screen stays in front and each tap is checked through
 * the next started intent: its target class and its "type" extra. The exit button is checked last
 * and must start the map screen.
 */
package android.gpswox.com.gpswoxclientv3.tools

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts.AlertsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing.GeofencingActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.PoiActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapUtilities.MapUtilitiesActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand.SmsCommandsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksActivity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ToolsTest : ToolsAppTest() {

    @Test
    fun eachToolsButtonOpensItsScreenAndExitGoesToTheMap() {
        val tools = openTools()
        // Each entry holds the button text, the expected screen and the expected "type" extra.
        // Ruler and Show point open the same screen and differ only by type, 1 and 2.
        val screens = listOf(
            Triple("Alerts", AlertsActivity::class.java, 0), Triple("Tasks", TasksActivity::class.java, 0),
            Triple("Geofencing", GeofencingActivity::class.java, 0), Triple("Points of interest", PoiActivity::class.java, 0),
            Triple("Ruler", MapUtilitiesActivity::class.java, 1), Triple("Show point", MapUtilitiesActivity::class.java, 2),
            Triple("GPRS commands", GprsCommandsActivity::class.java, 0), Triple("SMS commands", SmsCommandsActivity::class.java, 0)
        )
        for ((button, screen, type) in screens) {
            tools.tapButton(button)
            // nextStartedActivity consumes the intent, so each check sees only the intent from
            // this tap.
            val intent = shadowOf(app).nextStartedActivity
            // The button text is the assertion message, so a failure names the entry.
            assertEquals(button, screen.name, intent.component!!.className)
            // The default of 0 equals the expected type for most buttons, so a missing extra also
            // passes for them.
            assertEquals(button, type, intent.getIntExtra("type", 0))
        }
        tools.findViewById<View>(R.id.fabExit).performClick()
        assertEquals(MainMapActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
