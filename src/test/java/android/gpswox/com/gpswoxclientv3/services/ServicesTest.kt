/*
 * Exercises the device services list and the service add/edit form. It covers listing and deleting
 * services, saving new and edited services for each expiry unit, the order of validation messages,
 * and the form's checklists tab with templates. Every test reaches device 1's services through
 * openServices or openForm. It then reads the server's device_services or service_checklists data
 * to confirm what the app sent. The private helpers type into fields, switch to the checklists
 * tab, and attach a template through the tab's add button and the selector it opens.
 */
package android.gpswox.com.gpswoxclientv3.services

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.ServiceAddEditActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class ServicesTest : ServicesAppTest() {

    private fun ServiceAddEditActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * The bottom navigation shows the checklists fragment, and rvChecklist is looked up only after
     * idling so the fragment's view is in place.
     */
    private fun ServiceAddEditActivity.checklists(): View {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.addEditServiceChecklistFragment
        idle()
        return findViewById<View>(R.id.rvChecklist)
    }

    /** Picks a template in the selector of the checklists tab (its button works once the templates are there). */
    private fun ServiceAddEditActivity.attachTemplate(index: Int) {
        // The add button opens a selector only once templates have loaded, so each round lets 100
        // ms pass and clicks again until an alert dialog exists.
        waitFor { later(100); findViewById<View>(R.id.fabAdd).performClick(); ShadowAlertDialog.getLatestAlertDialog() != null }
        pick(index)
    }

    @Test
    fun servicesOfTheDeviceAreListedAndDeleted() {
        val list = openServices()
        val rv = list.rv(R.id.rvServices)
        // Device 1 starts with two seeded services.
        assertEquals(2, rv.count())
        rv.row { it.findViewById<TextView>(R.id.tvServiceName).text == "Oil change" }.findViewById<View>(R.id.fabDelete).performClick()
        waitFor { rv.count() == 1 }
        // The delete reached the server: only the other service remains stored for device 1.
        assertEquals(listOf("Insurance"), services(1).map { it["name"].asString })
    }

    @Test
    fun newServiceExpiringByDaysTakesTheDateFromThePicker() {
        val form = openForm()
        // A new form shows the device's odometer with its unit and defaults the expiry unit to
        // Days.
        assertEquals("48230 km", form.findViewById<TextView>(R.id.tvCurrentOdometerValue).text)
        assertEquals("Days", form.findViewById<TextView>(R.id.tvUnitsOfExpirationByValue).text)
        form.type(R.id.etServiceName, "Tyres")
        form.type(R.id.etInterval, "30")
        form.type(R.id.etWhenLeftTriggerEvent, "5")
        form.findViewById<View>(R.id.cvBtnLastService).performClick()
        (dialog() as DatePickerDialog).apply { updateDate(2025, 4, 20); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()
        form.findViewById<View>(R.id.fabSave).performClick()
        // The form finishing is the sign that the save succeeded.
        waitFor { form.isFinishing }
        val saved = services(1).first { it["name"].asString == "Tyres" }
        assertEquals("days", saved["expiration_by"].asString)
        // The date is stored day-month-year with two-digit parts, so the picker's month 4 comes
        // out as 05.
        assertEquals("20-05-2025", saved["last_service"].asString)
        assertEquals(30, saved["interval"].asInt)
    }

    @Test
    fun editedOdometerServiceKeepsItsUnitAndTakesTheTypedValue() {
        val form = openForm("Oil change")
        // The edited service is by odometer, and the form must keep that unit rather than fall
        // back to the Days default.
        assertEquals("Odometer", form.findViewById<TextView>(R.id.tvUnitsOfExpirationByValue).text)
        form.type(R.id.etLastService, "50000")
        form.findViewById<View>(R.id.fabSave).performClick()
        waitFor { form.isFinishing }
        val saved = services(1).first { it["id"].asInt == 1 }
        assertEquals("odometer", saved["expiration_by"].asString)
        // last_service is stored as the typed string, not as a date.
        assertEquals("50000", saved["last_service"].asString)
    }

    @Test
    fun typedLastServiceOfANewOdometerServiceOutlastsAVisitToTheChecklistsTab() {
        val form = openForm()
        form.findViewById<View>(R.id.cvBtnExpirationBy).performClick()
        // Index 2 of the expiry selector is the odometer unit, as the stored expiration_by
        // confirms.
        pick(2)
        form.type(R.id.etServiceName, "Tyres")
        form.type(R.id.etInterval, "30000")
        form.type(R.id.etWhenLeftTriggerEvent, "500")
        form.type(R.id.etLastService, "1200")
        // Switching to the checklists tab and back must not lose the typed last service value of
        // 1200.
        form.checklists()
        form.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.addEditServiceFragment
        idle()
        form.findViewById<View>(R.id.fabSave).performClick()
        waitFor { form.isFinishing }
        val saved = services(1).first { it["name"].asString == "Tyres" }
        assertEquals("odometer", saved["expiration_by"].asString)
        assertEquals("1200", saved["last_service"].asString)
    }

    @Test
    fun formIsNotSentUntilValid() {
        val form = openForm()
        // Clicks save, lets the looper run, and returns the latest toast so each validation
        // message can be compared.
        fun save(): String? { form.findViewById<View>(R.id.fabSave).performClick(); idle(); return toast() }
        // Checks come in a fixed order: email format first, then name, interval, the when-left
        // trigger, and last that the trigger is below the interval.
        form.type(R.id.etEmail, "not-an-email")
        assertEquals(app.getString(R.string.invalidEmail), save())
        form.type(R.id.etEmail, "")
        assertEquals(app.getString(R.string.nameMustBeSet), save())
        form.type(R.id.etServiceName, "Tyres")
        assertEquals(app.getString(R.string.interval_must_be_set), save())
        form.type(R.id.etInterval, "30")
        assertEquals(app.getString(R.string.triger_when_left), save())
        // 40 is not below the interval of 30, so the final rule still rejects the form.
        form.type(R.id.etWhenLeftTriggerEvent, "40")
        assertEquals(app.getString(R.string.trigger_event_when_left_be_lesser), save())
        assertFalse(form.isFinishing)
        // The rejected saves sent nothing, and device 1 still has its two services.
        assertEquals(2, services(1).size)
    }

    @Test
    fun checklistsOfAServiceAreListedDeletedAndAttachedFromATemplate() {
        val form = openForm("Oil change")
        // Oil change starts with one checklist.
        val rv = form.checklists() as androidx.recyclerview.widget.RecyclerView
        waitFor { rv.count() == 1 }
        rv.row().findViewById<View>(R.id.fabDelete).performClick()
        // Deleting the only checklist hides the list instead of showing it empty.
        waitFor { rv.visibility == View.GONE }
        // Template index 1 is the one stored afterwards under the name Workshop service.
        form.attachTemplate(1)
        waitFor { rv.visibility == View.VISIBLE }
        // single() also proves that exactly one checklist is stored after the delete and the
        // attach.
        assertEquals("Workshop service", stored { it.getAsJsonArray("service_checklists").single().asJsonObject["name"].asString })
    }

    @Test
    fun newServiceCreatedForATemplateIsDeletedWhenTheFormIsLeftUnsaved() {
        val form = openForm()
        val rv = form.checklists() as androidx.recyclerview.widget.RecyclerView
        // Attaching a template to an unsaved service makes the app create the service first, which
        // raises device 1's count from 2 to 3.
        form.attachTemplate(0)
        waitFor { rv.count() == 1 }
        assertEquals(3, services(1).size)
        form.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.addEditServiceFragment
        idle()
        form.checklists()
        // Leaving the form without saving must delete that created service, bringing the count
        // back to 2.
        form.onBackPressed()
        waitFor { form.isFinishing }
        assertEquals(2, services(1).size)
    }

    @Test
    fun onlyTheCompletedChecklistIsTintedGreenAsTheListScrolls() {
        // The seeding runs under the server lock before the form opens: one completed copy with id
        // 30 plus copies with ids 31 to 60, besides the original.
        stored { data -> data.getAsJsonArray("service_checklists").run {
            val seed = get(0).asJsonObject
            add(seed.deepCopy().apply { addProperty("id", 30); addProperty("name", "Workshop service"); addProperty("completed_at", "2026-12-01 10:00:00") })
            for (i in 31..60) add(seed.deepCopy().apply { addProperty("id", i); addProperty("name", "Before the trip $i") })
        } }
        val form = openForm("Oil change")
        val rv = form.checklists() as androidx.recyclerview.widget.RecyclerView
        // 32 rows is the original, the completed copy and 30 more; childCount above zero means
        // some cards have been laid out.
        waitFor { later(100); rv.count() == 32 && rv.childCount > 0 }
        val green = app.getColor(R.color.material_green400)
        // Scrolls 100 px at a time to the end, checking every visible card each step, so recycled
        // cards that once held the completed checklist must lose the green tint.
        while (rv.canScrollVertically(1)) {
            rv.scrollBy(0, 100)
            later(100)
            for (i in 0 until rv.childCount) {
                val card = rv.getChildAt(i) as androidx.cardview.widget.CardView
                // A card must be green exactly when it shows the completed checklist's name.
                assertEquals(card.findViewById<TextView>(R.id.tvServiceName).text == "Workshop service", card.cardBackgroundColor.defaultColor == green)
            }
        }
    }
}
