/*
 * Drives the alerts screen, reached from the tools list, and checks it against the server's
 * "alerts" data in three steps: the rows match the stored names in order, switching an inactive
 * alert on sets its "active" to 1, and deleting the first row drops it from both the list and the
 * data.
 */
package android.gpswox.com.gpswoxclientv3.tools

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts.AlertsActivity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test

class AlertsTest : ToolsAppTest() {

    private fun alerts() = stored { data -> data.getAsJsonArray("alerts").map { it.asJsonObject } }

    @Test
    fun alertsAreListedSwitchedAndDeleted() {
        openTools().tapButton("Alerts")
        val list = follow(AlertsActivity::class.java).findViewById<RecyclerView>(R.id.rvAlerts)
        waitFor { list.adapter!!.itemCount == 3 }
        val names = (0 until 3).map { list.row(it).findViewById<TextView>(R.id.tvAlertName).text.toString() }
        assertEquals(alerts().map { it["name"].asString }, names)

        // The wait re-reads this object's own field under the lock, so it passes only if the
        // server changes that object in place.
        val off = alerts().first { it["active"].asInt == 0 }
        list.row(names.indexOf(off["name"].asString)).findViewById<TextView>(R.id.rbActive).performClick()
        waitFor { stored { off["active"].asInt } == 1 }

        val deleted = alerts()[0]["name"].asString
        list.row(0).findViewById<TextView>(R.id.fabDelete).performClick()
        waitFor { list.adapter!!.itemCount == 2 }
        // The remaining stored names keep the order of rows 1 and 2.
        assertEquals(listOf(names[1], names[2]), alerts().map { it["name"].asString })
        assertEquals(false, (0 until 2).any { list.row(it).findViewById<TextView>(R.id.tvAlertName).text == deleted })
    }
}
