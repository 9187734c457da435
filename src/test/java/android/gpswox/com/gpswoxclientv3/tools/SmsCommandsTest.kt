/*
 * Tests the SMS commands screen: devices are checked in a multi-choice dialog, a template fills
 * the message, and sending records the message and the device ids in the server's "sent_sms" data,
 * then closes the screen. The second test gives two devices the same name, so only a choice by
 * position sends the SMS to the right one.
 */
package android.gpswox.com.gpswoxclientv3.tools

import android.content.DialogInterface
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand.SmsCommandsActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SmsCommandsTest : ToolsAppTest() {

    @Test
    fun smsWithDevicesAndTemplateIsSentAndTheScreenCloses() {
        openTools().tapButton("SMS commands")
        val screen = follow(SmsCommandsActivity::class.java)
        val message = screen.findViewById<EditText>(R.id.etSmsMessage)
        // The template label reading "No Template" marks the screen as loaded, and the message
        // starts empty.
        waitFor { screen.findViewById<TextView>(R.id.tvButtonTemplate).text == "No Template" }
        assertEquals("", message.text.toString())

        screen.findViewById<View>(R.id.cvButtonSelectDevices).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(devices().size, dialog.listView.adapter.count)
        // Checks the first device, and the positive button confirms; the count label then reads
        // "1".
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { screen.findViewById<TextView>(R.id.tvSelectedDevicesNumber).text == "1" }

        val template = stored { it.getAsJsonArray("sms_templates")[0].asJsonObject }
        screen.findViewById<View>(R.id.cvButtonSelectTemplate).performClick()
        // The template selector offers "No Template" first, then the stored templates; picking one
        // copies its message into the edit field.
        assertEquals("No Template", pick(template["title"].asString)[0])
        assertEquals(template["message"].asString, message.text.toString())

        screen.findViewById<View>(R.id.fabSend).performClick()
        waitFor { screen.isFinishing }
        val sent = stored { it.getAsJsonArray("sent_sms")[0].asJsonObject }
        assertEquals(template["message"].asString, sent["message"].asString)
        // The device ids are sent as a JSON array of numbers, so device id 5 gives "[5]".
        assertEquals("[${devices()[0]["id"].asInt}]", sent["device_ids"].toString())
    }

    @Test
    fun theCheckedOneOfTwoSameNamedDevicesGetsTheSms() {
        // devices() also takes the server lock inside this block; synchronized is re-entrant, so
        // the rename happens under one lock.
        stored { devices()[1].addProperty("name", devices()[0]["name"].asString) }
        openTools().tapButton("SMS commands")
        val screen = follow(SmsCommandsActivity::class.java)
        waitFor { screen.findViewById<TextView>(R.id.tvButtonTemplate).text == "No Template" }

        screen.findViewById<View>(R.id.cvButtonSelectDevices).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 is the second device, which has the same name; the test expects its id and
        // not the first device's id.
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { screen.findViewById<TextView>(R.id.tvSelectedDevicesNumber).text == "1" }
        screen.findViewById<EditText>(R.id.etSmsMessage).setText("Where are you?")
        screen.findViewById<View>(R.id.fabSend).performClick()
        waitFor { screen.isFinishing }
        val sent = stored { it.getAsJsonArray("sent_sms")[0].asJsonObject }
        assertEquals("[${devices()[1]["id"].asInt}]", sent["device_ids"].toString())
    }
}
