/*
 * Shows the signed-in user's email and a vertical list of menu buttons, where each button id maps
 * to one action in the adapter's click lambda. onCreateView inflates the layout, builds the
 * adapter and fills the username label, and onActivityCreated later hands the button list to that
 * adapter through LiveData. Buttons 1–4 open other screens, 5 writes a support email and 6 logs
 * the user out.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab

import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.login.views.LoginActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.AddEditObjectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.select.HistorySelectActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.SetupActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.ToolsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.viewmodels.NavigationViewModel
import android.gpswox.com.gpswoxclientv3.models.NavigationButton
import android.gpswox.com.gpswoxclientv3.utils.adapters.NavButtonsAdapter
import android.gpswox.com.gpswoxclientv3.utils.networking.FreeRequestCallers
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.iid.FirebaseInstanceId

import java.io.IOException

import net.alexandroid.shpref.ShPref

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.email

class NavigationFragment : Fragment() {

    private val viewModel : NavigationViewModel by lazy { ViewModelProviders.of(this).get(NavigationViewModel::class.java) }

    /**
     * Assigned only in setupAdapter, reached through prepareRc in onCreateView; reading it any
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: NavButtonsAdapter

    private lateinit var rootView : View

    companion object {
        fun newInstance(): NavigationFragment {
            return NavigationFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // rootView must be set before the next two calls, since both look up views inside it.
        rootView = inflater.inflate(R.layout.navigation_fragment, container, false)
        prepareRc()
        prepareViewInfo()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the lateinit adapter is already built when the observer
        // first submits the list.
        setObservers()
    }

    private fun setObservers(){
        // The LiveData already holds its value, so the observer gets the full list as soon as the
        // fragment's lifecycle is at least started. Owned by the fragment, not its view, so it
        // stays registered until the fragment is destroyed.
        observeMenuItems().observe(this, Observer {
            adapter.submitList(it)
        })
    }

    private fun prepareViewInfo(){
        val username : TextView = rootView.findViewById(R.id.tvUsername)
        // Falls back to the welcome text when no email is stored, for example right after
        // ShPref.clear() during logout.
        username.text = ShPref.getString("user_email", getString(R.string.welcome))
    }

    private fun setupAdapter(){
        // Button ids match the ones assigned in observeMenuItems()
        adapter = NavButtonsAdapter{ buttonId ->

            when(buttonId){
                1 ->{
                    requireActivity().startActivity<AddEditObjectActivity>()
                }
                2 ->{
                    requireActivity().startActivity<HistorySelectActivity>()
                }
                3 ->{
                    requireActivity().startActivity<ToolsActivity>()
                }
                4 ->{
                    requireActivity().startActivity<SetupActivity>()
                }
                5 ->{
                    email( getString(R.string.support_email),
                        getString(R.string.support),
                        getString(R.string.support_prefix_text))
                }
                // Logout order matters: the push instance id is dropped and the server is told
                // with a fixed logout key (the request reads the stored hash as it goes out), and
                // only once it has ended are stored preferences wiped and the login screen opened,
                // so no later push can be tied to this account.
                6 ->{
                    deleteFirebaseInstance()
                    // The activity is captured now because the callback runs after the request
                    // ends, when the fragment may be detached and requireActivity() would throw.
                    val host = requireActivity()
                    FreeRequestCallers.updateTokenServerRequest("logoutkey") {
                        ShPref.clear()
                        NotificationManagerCompat.from(host).cancelAll()

                        val intent = host.intentFor<LoginActivity>()
                        // If a LoginActivity is already in the task, the activities above it are
                        // removed, and finish() then closes the current screen as well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        host.startActivity(intent)
                        host.finish()
                    }
                }
            }
        }
    }

    private fun deleteFirebaseInstance(){
        // deleteInstanceId blocks on network I/O and must not run on the main thread; the thread
        // is fire-and-forget, so logout does not wait for it, and an I/O failure (offline) is
        // caught here and goes unreported.
        val fbiDeleter = Thread { try { FirebaseInstanceId.getInstance().deleteInstanceId() } catch (e: IOException) {} }
        fbiDeleter.start()
    }

    private fun prepareRc(){
        // Must come before the RecyclerView lookup so the adapter exists when it is attached on
        // the next lines.
        setupAdapter()
        val rcMenuBtn : RecyclerView = rootView.findViewById(R.id.rcMenuButtons)
        rcMenuBtn.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rcMenuBtn.adapter = adapter
    }

    /**
     * Returns a new LiveData on each call, filled synchronously, so setting value must happen on
     * the main thread. Ids 1 to 6 must match the when branches in setupAdapter; an id with no
     * branch does nothing, since that when has no else.
     */
    private fun observeMenuItems() : MutableLiveData<List<NavigationButton>>{
        val info : MutableLiveData<List<NavigationButton>> = MutableLiveData()
        val navigationButtons = arrayListOf<NavigationButton>()

        // List order sets the on-screen order, top to bottom, and the labels come from string
        // resources at call time.
        navigationButtons.add(NavigationButton(getString(R.string.addNewDevice),1))
        navigationButtons.add(NavigationButton(getString(R.string.history),2))
        navigationButtons.add(NavigationButton(getString(R.string.tools),3))
        navigationButtons.add(NavigationButton(getString(R.string.setup),4))
        navigationButtons.add(NavigationButton(getString(R.string.support),5))
        navigationButtons.add(NavigationButton(getString(R.string.logout),6))

        info.value = navigationButtons
        return info
    }

}
