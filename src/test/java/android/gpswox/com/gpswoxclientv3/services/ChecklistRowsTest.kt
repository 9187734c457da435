/*
 * Tests the rows dialog of a service checklist. It must survive recreation, a row can be ticked
 * only once it has a photo, photos can be shown, opened and deleted, and the photo button appears
 * only on rows with images while the list scrolls. openRows goes through the service form's
 * checklists tab to the dialog of its only checklist. serverRow reads one row back from stored
 * server data by its activity text. ImagePicker.imageFile is set by the test that needs a photo
 * and cleared after every test.
 */
package android.gpswox.com.gpswoxclientv3.services

import android.app.Dialog
import android.gpswox.com.gpswoxclientv3.R
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ChecklistRowsTest : ServicesAppTest() {

    /** The rows dialog of the checklist of "Oil change", opened from the service's checklists tab. */
    private fun openRows(): Dialog {
        val form = openForm("Oil change")
        form.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.addEditServiceChecklistFragment
        idle()
        val checklists = form.rv(R.id.rvChecklist)
        // The checklists tab must list exactly one checklist before its row is tapped.
        waitFor { checklists.count() == 1 }
        checklists.row().performClick()
        idle()
        return dialog()
    }

    /**
     * Finds a row by its activity text, not by position.
     */
    private fun RecyclerView.activity(name: String) = row { it.findViewById<TextView>(R.id.tvActivity).text == name }

    private fun serverRow(name: String): JsonObject = stored { data ->
        data.getAsJsonArray("service_checklists")[0].asJsonObject.getAsJsonArray("rows").map { it.asJsonObject }.first { it["activity"].asString == name }
    }

    @After
    fun noPhoto() {
        // Cleared so that a photo file set in one test does not carry over to the next.
        ImagePicker.imageFile = null
    }

    @Test
    fun rowsDialogOutlivesARotation() {
        // Recreates the dialog's owner activity; the dialog found afterwards must still list both
        // rows.
        openRows().ownerActivity!!.recreate()
        idle()
        assertEquals(2, dialog().findViewById<RecyclerView>(R.id.rvChecklistRows).count())
    }

    @Test
    fun rowIsTickedOnlyWithAPhotoAndTheDoneChecklistIsSigned() {
        // Writes a real 64 by 64 PNG, because the uploaded image's url is checked to be PNG data.
        ImagePicker.imageFile = File.createTempFile("photo", ".png").apply { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", this) }
        val rows = openRows()
        val rv = rows.findViewById<RecyclerView>(R.id.rvChecklistRows)
        rv.activity("Check the tyres").findViewById<View>(R.id.rbActive).performClick()
        // Ticking a row before it has a photo is refused with the missing-photo toast.
        assertEquals(app.getString(R.string.missing_photo), toast())
        for (name in listOf("Check the tyres", "Check the oil level")) {
            rv.activity(name).findViewById<View>(R.id.fabUpload).performClick()
            // Waits until the server row holds one image and the row shows its photo button.
            waitFor { serverRow(name).getAsJsonArray("images").size() == 1 && rv.activity(name).findViewById<View>(R.id.fabPhoto).visibility == View.VISIBLE }
            assertTrue(serverRow(name).getAsJsonArray("images")[0].asJsonObject["url"].asString.startsWith("data:image/png;base64,"))
            rv.activity(name).findViewById<View>(R.id.rbActive).performClick()
            waitFor { serverRow(name)["completed"].asBoolean }
        }
        // The signature inputs are expected only after both rows are completed.
        assertEquals(View.VISIBLE, rows.findViewById<View>(R.id.signatureContainer).visibility)
        rows.findViewById<EditText>(R.id.etSignature).setText("J. Driver")
        rows.findViewById<View>(R.id.btnSign).performClick()
        // Signing closes the dialog, and the server checklist then carries the typed signature.
        waitFor { !rows.isShowing }
        assertEquals("J. Driver", stored { it.getAsJsonArray("service_checklists")[0].asJsonObject["signature"].asString })
    }

    @Test
    fun rowPhotosAreShownOpenedAndDeleted() {
        val url = "data:image/png;base64,iVBORw0KGgo="
        // Adds one image to the first stored row before the screen loads, so that row starts with
        // a photo.
        stored { data -> data.getAsJsonArray("service_checklists")[0].asJsonObject.getAsJsonArray("rows")[0].asJsonObject
            .add("images", JsonParser().parse("""[{"id":9,"url":"$url"}]""")) }
        openRows().findViewById<RecyclerView>(R.id.rvChecklistRows).activity("Check the oil level").findViewById<View>(R.id.fabPhoto).performClick()
        idle()
        val images = dialog()
        val rv = images.findViewById<RecyclerView>(R.id.rvImages)
        assertEquals(1, rv.count())
        // A long click on the photo starts an activity whose data is the image url.
        rv.row().findViewById<View>(R.id.ivPhoto).performLongClick()
        assertEquals(url, shadowOf(app).nextStartedActivity.data.toString())
        rv.row().findViewById<View>(R.id.btnDeletePhoto).performClick()
        waitFor { serverRow("Check the oil level").getAsJsonArray("images").size() == 0 }
        // Once the only image is deleted, the images list shows its no-data notice.
        assertEquals(View.VISIBLE, images.findViewById<View>(R.id.tvNoData).visibility)
    }

    @Test
    fun onlyARowWithPhotosOffersThemAsTheListScrolls() {
        stored { data -> data.getAsJsonArray("service_checklists")[0].asJsonObject.getAsJsonArray("rows").run {
            // Appends one row with an image and 30 without, so the list scrolls and its view
            // holders are reused.
            add(JsonParser().parse("""{"id":30,"activity":"Wash the car","completed":false,"images":[{"id":9,"url":"data:image/png;base64,iVBORw0KGgo="}]}"""))
            for (i in 31..60) add(JsonParser().parse("""{"id":$i,"activity":"Check item $i","completed":false,"images":[]}"""))
        } }
        val rv = openRows().findViewById<RecyclerView>(R.id.rvChecklistRows)
        waitFor { later(100); rv.childCount > 0 }
        while (rv.canScrollVertically(1)) {
            rv.scrollBy(0, 100)
            later()
            for (i in 0 until rv.childCount) {
                val holder = rv.getChildViewHolder(rv.getChildAt(i))
                // Every visible holder is checked at each 100 px step, so a reused holder that
                // kept the photo button would fail.
                assertEquals(holder.adapterPosition == 0, holder.itemView.findViewById<View>(R.id.fabPhoto).visibility == View.VISIBLE)
            }
        }
    }
}
