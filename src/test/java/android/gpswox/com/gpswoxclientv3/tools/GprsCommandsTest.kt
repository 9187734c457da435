/*
 * Tests the GPRS commands screen reached two ways: from the tools list, with a device picked in
 * its selector, or opened with a "device_id_incoming" extra, which hides the device selector. In
 * both, a command is then chosen and sent. Results are read from the server's "sent_commands"
 * record and the latest toast. chooseCommand is the shared path for the first way; the command
 * selector shows only once a device is set.
 */
package android.gpswox.com.gpswoxclientv3.tools

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class GprsCommandsTest : ToolsAppTest() {

    /**
     * Gives an empty list while the server has no "sent_commands" array yet, so the waits and the
     * zero-size check work before any send.
     */
    private fun sent() = stored { data -> data.getAsJsonArray("sent_commands")?.map { it.asJsonObject } ?: emptyList() }

    /** The screen opened from the tools, a device chosen, then the command with that title. */
    private fun chooseCommand(title: String): GprsCommandsActivity {
        openTools().tapButton("GPRS commands")
        val screen = follow(GprsCommandsActivity::class.java)
        // The count label matching the server's devices shows the list has loaded before the
        // selector is opened.
        waitFor { screen.findViewById<TextView>(R.id.tvDevicesCount).text == devices().size.toString() }
        screen.findViewById<View>(R.id.cvButtonSelectDevices).performClick()
        // Picks the first device and checks that the selector offered every device in the server's
        // order.
        assertEquals(devices().map { it["name"].asString }, pick(devices()[0]["name"].asString))
        waitFor { screen.findViewById<View>(R.id.llCommandsSelectorContainer).visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.cvButtonSelectCommand).performClick()
        pick(title)
        return screen
    }

    @Test
    fun formParametersAreSentForTheChosenDevice() {
        val screen = chooseCommand("Periodic reporting")
        val form = screen.findViewById<LinearLayout>(R.id.llDynamicLayoutContainer)
        // Periodic reporting builds two form rows: a text field for the frequency and a selector
        // for the unit.
        assertEquals(2, form.childCount)
        form.getChildAt(0).findViewById<EditText>(R.id.tilEtSingleLine).setText("30")
        form.getChildAt(1).findViewById<View>(R.id.cvSelectorButton).performClick()
        assertEquals(listOf("Second", "Minute", "Hour"), pick("Minute"))
        screen.findViewById<View>(R.id.fabSend).performClick()
        waitFor { sent().isNotEmpty() }
        assertEquals(devices()[0]["id"].asInt, sent()[0]["device_id"].asInt)
        assertEquals("positionPeriodic", sent()[0]["type"].asString)
        // The picked label "Minute" is sent as "minute", and the typed 30 is sent as the string
        // "30".
        assertEquals("{\"frequency\":\"30\",\"unit\":\"minute\"}", sent()[0]["params"].toString())
        waitFor { ShadowToast.getTextOfLatestToast() == "Command \"Periodic reporting\" sent to ${devices()[0]["name"].asString}" }
    }

    @Test
    fun commandFromTheDeviceMenuGoesToThatDevice() {
        signIn()
        val device = devices().last()
        val intent = Intent(app, GprsCommandsActivity::class.java).putExtra("device_id_incoming", device["id"].asInt)
        val screen = Robolectric.buildActivity(GprsCommandsActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.llDeviceSelectContainer).visibility)
        waitFor { screen.findViewById<View>(R.id.llCommandsSelectorContainer).visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.cvButtonSelectCommand).performClick()
        pick("Engine stop")
        screen.findViewById<View>(R.id.fabSend).performClick()
        waitFor { sent().isNotEmpty() }
        // The command goes to the device from the extra, here the last one, and not to the first.
        assertEquals(device["id"].asInt, sent()[0]["device_id"].asInt)
        assertEquals("engineStop", sent()[0]["type"].asString)
    }

    @Test
    fun serverErrorMessageIsShown() {
        val screen = chooseCommand("Periodic reporting")
        screen.findViewById<View>(R.id.fabSend).performClick()
        // The unit is left unset, so the server's validation message is shown and nothing is
        // recorded.
        waitFor { ShadowToast.getTextOfLatestToast() == "The Unit field is required." }
        assertEquals(0, sent().size)
    }
}
