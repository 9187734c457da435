/*
 * Drives the checklist templates screen, reached from a service form's checklists tab, through
 * deleting, creating and editing templates and through a rotation. Each test checks both the
 * screen and the server's checklist_templates data. openTemplates walks to the list and waits for
 * its two seeded rows. openTemplate opens the editor dialog, either empty or for a named row. The
 * Dialog extensions read and grow the editor's activity rows, and template and rowsOf read the
 * stored template back by name.
 */
package android.gpswox.com.gpswoxclientv3.services

import android.app.Dialog
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.checklistTemplates.ServicesChecklistTemplatesActivity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test

class ChecklistTemplatesTest : ServicesAppTest() {

    /** The templates screen, from the checklists tab of a service. */
    private fun openTemplates(): ServicesChecklistTemplatesActivity {
        // The templates button sits on the checklists tab, so the bottom navigation is switched
        // and the looper idled before fabTemplate is clicked.
        val form = openForm("Oil change")
        form.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.addEditServiceChecklistFragment
        idle()
        form.findViewById<View>(R.id.fabTemplate).performClick()
        // later() lets delayed posts run, then the wait holds until both seeded templates are
        // listed, so every test starts from a count of 2.
        return follow(ServicesChecklistTemplatesActivity::class.java).also { later(); waitFor { it.rv(R.id.rvTemplates).count() == 2 } }
    }

    private fun openTemplate(list: ServicesChecklistTemplatesActivity, name: String? = null): Dialog {
        // A null name opens a blank editor through fabAdd; otherwise the row whose tvServiceName
        // matches is laid out and its own fabEdit is clicked, and a missing name makes row throw.
        if (name == null) list.findViewById<View>(R.id.fabAdd).performClick()
        else list.rv(R.id.rvTemplates).row { it.findViewById<TextView>(R.id.tvServiceName).text == name }.findViewById<View>(R.id.fabEdit).performClick()
        idle()
        // The editor is a Dialog rather than an Activity, so after idling it is taken as the
        // latest dialog shown.
        return dialog()
    }

    /**
     * Each child of the activities container holds one etActivity field, in display order; the
     * list is rebuilt on every call, so rows added since are included.
     */
    private fun Dialog.rows() = findViewById<LinearLayout>(R.id.llActivitysContainer).let { box -> (0 until box.childCount).map { box.getChildAt(it).findViewById<EditText>(R.id.etActivity) } }

    private fun Dialog.addRow(text: String) {
        findViewById<View>(R.id.btnAddView).performClick()
        // The field btnAddView creates is expected to be appended last, so the text goes to the
        // last row.
        rows().last().setText(text)
    }

    /**
     * Gives null when no stored template has that name, which is how a deletion is checked.
     */
    private fun template(name: String) = stored { data -> data.getAsJsonArray("checklist_templates").map { it.asJsonObject }.firstOrNull { it["name"].asString == name } }

    /**
     * The !! makes a missing template fail here; each pair is (row id, activity text), so tests
     * can see which rows kept their ids.
     */
    private fun rowsOf(name: String) = template(name)!!.getAsJsonArray("rows").map { it.asJsonObject["id"].asInt to it.asJsonObject["activity"].asString }

    @Test
    fun templatesAreListedDeletedAndCreatedWithTypeAndRows() {
        val list = openTemplates()
        val rv = list.rv(R.id.rvTemplates)
        rv.row { it.findViewById<TextView>(R.id.tvServiceName).text == "Workshop service" }.findViewById<View>(R.id.fabDelete).performClick()
        waitFor { rv.count() == 1 }
        // A null lookup proves the delete reached the server, not just the adapter.
        assertEquals(null, template("Workshop service"))

        val editor = openTemplate(list)
        editor.findViewById<EditText>(R.id.etTemplateName).setText("Winter")
        editor.findViewById<View>(R.id.cvBtnType).performClick()
        // Index 1 of the type selector shows as Service checklist and is stored as type 2.
        pick(1)
        assertEquals("Service checklist", editor.findViewById<TextView>(R.id.tvTypeValue).text)
        editor.addRow("Chains")
        editor.addRow("Antifreeze")
        editor.findViewById<View>(R.id.fabSave).performClick()
        // Waiting for both the new list count and the closed dialog makes sure the save round trip
        // ended before the stored data is read.
        waitFor { rv.count() == 2 && !editor.isShowing }
        assertEquals(2, template("Winter")!!["type"].asInt)
        assertEquals(listOf("Chains", "Antifreeze"), rowsOf("Winter").map { it.second })
    }

    @Test
    fun templateEditorOutlivesARotationAndStillEdits() {
        val list = openTemplates()
        openTemplate(list, "Before the trip")
        // After recreate() the editor is fetched again with dialog(), so the checks apply to
        // whatever editor is showing once the activity is rebuilt.
        list.recreate()
        idle()
        val editor = dialog()
        assertEquals(listOf("Check the oil level", "Check the tyres"), editor.rows().map { it.text.toString() })
        editor.rows().first().setText("Check the oil")
        editor.findViewById<View>(R.id.fabSave).performClick()
        waitFor { !editor.isShowing }
        // Still two templates: the save updated the existing template instead of adding a copy.
        assertEquals(2, stored { it.getAsJsonArray("checklist_templates").size() })
        assertEquals(listOf(1 to "Check the oil", 2 to "Check the tyres"), rowsOf("Before the trip"))
    }

    @Test
    fun editedTemplateSendsItsRowsByIdAndTheNewOnes() {
        val editor = openTemplate(openTemplates(), "Before the trip")
        assertEquals("Pre-start checklist", editor.findViewById<TextView>(R.id.tvTypeValue).text)
        editor.rows().first().setText("Check the oil")
        editor.addRow("Check the lights")
        editor.findViewById<View>(R.id.fabSave).performClick()
        waitFor { !editor.isShowing }
        // The edited row keeps id 1, the untouched row keeps id 2, and the added row comes back
        // with the server's next id, 5.
        assertEquals(listOf(1 to "Check the oil", 2 to "Check the tyres", 5 to "Check the lights"), rowsOf("Before the trip"))
    }
}
