/*
 * Tests the notifications drawer and the push-message service. The drawer's event list must page
 * on scroll, reload on refresh, and show the server's message when a reload fails. Tapping an
 * event must put its marker on the map. The messaging service must post notifications and upload
 * new tokens. The list property is a getter, so it follows the current screen and its current
 * view. A refresh is started by calling the listener registered on the swipe layout directly.
 */
package android.gpswox.com.gpswoxclientv3.notifications

import android.app.NotificationManager
import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.FirebaseNotificationsService
import android.gpswox.com.gpswoxclientv3.base.SplashActivity
import android.gpswox.com.gpswoxclientv3.map.MapAppTest
import android.gpswox.com.gpswoxclientv3.models.notifications.Event
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import net.alexandroid.shpref.ShPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The notifications drawer of the map screen and the push messages (issue 13). */
class NotificationsTest : MapAppTest() {

    private val list get() = screen.findViewById<RecyclerView>(R.id.rcNotifications)

    private fun openDrawer(): RecyclerView {
        openMap()
        tap(R.id.fabNotificationsDrawer)
        // Waits for any rows rather than a fixed count, so openDrawer returns as soon as the first
        // page is listed.
        until { list.adapter!!.itemCount > 0 }
        return list
    }

    private fun refresh() {
        val layout = screen.findViewById<SwipeRefreshLayout>(R.id.srlNotificationsContainer)
        // The listener is read through reflection; isRefreshing is set first so the layout is in
        // the state a real swipe would leave it in before the callback runs.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        layout.isRefreshing = true
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Collects the text of every TextView under a view, depth-first, so a row can be searched
     * without knowing its layout ids.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun drawerListsEventsPagesOnScrollAndRefreshes() {
        val events = openDrawer()
        assertEquals(10, events.adapter!!.itemCount)
        // The list is given a fixed 400 by 300 size so it has a viewport; the very large scrollBy
        // then reaches the last row and loads the next page, 10 plus 6.
        events.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        events.layout(0, 0, 400, 300)
        events.scrollBy(0, 100000)
        until { events.adapter!!.itemCount == 16 }

        // Adds a copy of the first event with a new id and a later time; after the refresh the
        // list must reset to a first page of 10 with the new event in its last row.
        stored { data ->
            val event = data.getAsJsonArray("events")[0].asJsonObject.deepCopy()
            event.addProperty("id", 99)
            event.addProperty("time", "2026-12-13 23:59:00")
            data.getAsJsonArray("events").add(event)
        }
        refresh()
        until { events.adapter!!.itemCount == 10 && !screen.findViewById<SwipeRefreshLayout>(R.id.srlNotificationsContainer).isRefreshing }
        assertTrue(texts(events.row(9)).contains("2026-12-13 23:59:00"))
    }

    @Test
    fun aFailedRefreshShowsTheServersMessageAndStopsLoading() {
        openDrawer()
        // An invalid API hash makes the server refuse the reload; the toast must carry the
        // server's text and both loading indicators must stop.
        ShPref.put("user_hash_key_api", "expired")
        refresh()
        until { ShadowToast.getTextOfLatestToast() == "Unauthorized" }
        assertFalse(screen.findViewById<SwipeRefreshLayout>(R.id.srlNotificationsContainer).isRefreshing)
        // The progress bar is found from the list's grandparent, the layout that holds both views.
        assertEquals(View.GONE, (list.parent.parent as View).findViewById<ProgressBar>(R.id.pbLoading).visibility)
    }

    @Test
    fun tappingAnEventClosesTheDrawerAndShowsItsMarkerWithInfoWindow() {
        val events = openDrawer()
        // Tapping a row closes the END drawer and adds exactly one marker tagged with the Event,
        // whose info window then opens.
        events.row(0).performClick()
        until { !screen.findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.END) }
        val marker = map.markers.single { it.tag is Event }
        until { marker.isInfoWindowShown }
        assertEquals((marker.tag as Event).name, marker.title)
        assertEquals((marker.tag as Event).latitude!!, marker.position.latitude, 1e-9)
    }

    @Test
    fun pushMessageIsShownOnTheAppsChannelAndOpensTheApp() {
        // The service is built and created through Robolectric so it has a context from which to
        // post notifications.
        val service = Robolectric.buildService(FirebaseNotificationsService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("Overspeed", "Car: 62 km/h")))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Overspeed", shadowOf(notification).contentTitle)
        assertEquals("Car: 62 km/h", shadowOf(notification).contentText)
        // The channel named in the notification must exist in the manager, so the app must have
        // created the channel it posts on.
        assertTrue(manager.getNotificationChannel(notification.channelId) != null)
        // The saved intent behind the notification shows that tapping it opens the launcher
        // activity.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun newTokenIsSentWhenItChangedAndStoredOnceAccepted() {
        signIn()
        val service = Robolectric.buildService(FirebaseNotificationsService::class.java).create().get()
        service.onNewToken("token-1")
        // The preference holds the token only after the server accepts it, so waiting on the
        // preference also waits for the request.
        waitFor { ShPref.getString("fcm_token_key", "") == "token-1" }
        val user = stored { it.getAsJsonArray("users")[0].asJsonObject }
        assertEquals("token-1", (user as JsonObject).get("fcm_token").asString)
    }

    @Test
    fun drawerListMadeAgainPagesOnScroll() {
        openDrawer()
        // The notifications fragment is found by the view holding the list; detaching and
        // attaching it rebuilds that view, so paging must be wired to the new RecyclerView.
        val fragment = screen.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.rcNotifications) != null }
        screen.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        screen.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        until { list.adapter!!.itemCount == 10 }
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 300)
        list.scrollBy(0, 100000)
        until { list.adapter!!.itemCount == 16 }
    }
}
