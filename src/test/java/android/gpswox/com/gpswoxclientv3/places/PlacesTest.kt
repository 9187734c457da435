package android.gpswox.com.gpswoxclientv3.places

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.gpswox.com.gpswoxclientv3.AppTest
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.ToolsActivity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.gson.JsonArray
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Geofences, POIs, map utilities and tasks, opened from the tools screen as its buttons open them. */
abstract class PlacesTest : AppTest() {

    /** Signs in, opens the tools screen and taps the button with this text; returns the screen it opened. */
    fun <T : Activity> openTool(button: Int, type: Class<T>): T {
        // The tools screen reads the signed-in session, so signing in must come first.
        signIn()
        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        val list = tools.findViewById<RecyclerView>(R.id.rvTools)
        (0 until list.adapter!!.itemCount).map { row(list, it) }
            .first { it.findViewById<TextView>(R.id.tvButtonName)?.text == tools.getString(button) }.performClick()
        return follow(type)
    }

    /** Row [i] of a list, made and bound as the list makes and binds it (with its click handlers). */
    @Suppress("UNCHECKED_CAST")
    fun row(list: RecyclerView, i: Int): View {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each call makes a new holder, so two calls never return the same view.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
        adapter.bindViewHolder(holder, i)
        return holder.itemView
    }

    fun count(list: RecyclerView) = list.adapter!!.itemCount

    /** The map of a screen, once the map stand-in has handed it over. */
    fun map(screen: Activity): GoogleMap {
        // The map is handed over on the main looper, so tasks that are already due run first.
        idle()
        return screen.findViewById<MapView>(R.id.mapView).getMapForTest()
    }

    /** Hands what a finished screen answered back to the screen that started it, as Android does. */
    fun returnResult(from: Activity, to: Activity) {
        assertTrue("the screen did not finish", from.isFinishing)
        // This passes on the result code and data the finished screen set before it finished.
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        idle()
    }

    /** Taps the positive button of the dialog on top (a confirmation). */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * This runs only tasks already due. Delayed posts stay queued until the clock is moved on.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun stored(key: String): JsonArray = server.data().getAsJsonArray(key)
}
