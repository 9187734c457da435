package android.gpswox.com.gpswoxclientv3

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.utils.networking.NetworkingManager
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import net.alexandroid.shpref.ShPref
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.TrackingServer

/** Runs the app under Robolectric against the server stand-in, started in-process on a free port. */
@RunWith(AppTestRunner::class)
abstract class AppTest {
    lateinit var server: TrackingServer

    @Before
    fun startServer() {
        server = TrackingServer(TrackingServer.seed()).start(0)
        // The lifecycle library keeps the first test's Application for its view models: each test gets its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The recorder fills this with every activity created during the test, for stopServer.
     */
    private val started = mutableListOf<Activity>()
    private val recorder = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: Bundle?) { started.add(activity) }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Registered per test and removed in stopServer, so the activities of different tests do not
     * mix.
     */
    @Before
    fun recordActivities() = app.registerActivityLifecycleCallbacks(recorder)

    /** The map screen's position updater runs on a timer until the screen pauses: stop those a test left running. */
    @After
    fun stopServer() {
        app.unregisterActivityLifecycleCallbacks(recorder)
        // Only activities not yet destroyed are asked for their view model.
        started.filterIsInstance<MainMapActivity>().filter { !it.isDestroyed }.forEach {
            ViewModelProviders.of(it).get(MainFragmentsSharedViewModel::class.java).cancelDevicesUpdater()
        }
        server.stop()
    }

    val app get() = RuntimeEnvironment.getApplication()

    /** Stores what a sign-in on the login screen stores (server URL, api hash, remember me, e-mail), for tests that
     *  start past the login screen. */
    fun signIn(email: String = "demo@example.com", password: String = "demo123") {
        // The base URL must end in "api/" so that NetworkingManager's relative paths resolve under
        // it.
        ShPref.put("base_app_url", server.url() + "api/")
        ShPref.put("user_hash_key_api", server.signIn(email, password))
        ShPref.put("user_remember_me_status", true)
        ShPref.put("user_email", email)
        // The service reads the base URL only when it is built, so it is rebuilt here; the hash is
        // read per request.
        NetworkingManager.createRetrofit()
    }

    /** Lets the main looper run until the condition holds (network answers arrive on it). */
    fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Runs the callbacks posted to the main looper, where Retrofit delivers answers. The
            // sleep gives the server and OkHttp threads time to progress.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in $seconds s")
    }

    /** The next activity the app asked for, started as Android would start it. */
    fun <T : Activity> follow(type: Class<T>): T {
        // Takes the intent off Robolectric's queue, so a second call sees the next one.
        val intent: Intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}, not ${type.name}")
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
