/*
 * Runs the main map screen: a drawer layout with a navigation view pager on the start side and a
 * notifications fragment on the end side, a bottom-sheet container for the device info and events
 * fragments, and a bottom navigation bar. The shared view model carries requests from the child
 * fragments, such as FAB clicks, a selected event, drawer and bottom-bar flags. The observers here
 * turn those requests into drawer, sheet and bar changes. onCreate sets up the layout, listeners,
 * pager, notifications fragment and observers, then checks the FCM token. The device updater runs
 * only between onResume and onPause.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceEvents.DeviceEventsFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.DeviceInfoFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.map.MapTypeFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.notifications.ui.NotificationsFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainFragmentsSharedViewModel
import android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels.MainScreenViewModel
import android.gpswox.com.gpswoxclientv3.utils.adapters.ViewPagerAdapter
import android.gpswox.com.gpswoxclientv3.utils.networking.FreeRequestCallers
import android.gpswox.com.gpswoxclientv3.utils.viewpager_transformers.AccordionTransformer
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.android.synthetic.main.activity_main_map.*
import net.alexandroid.shpref.ShPref

class MainMapActivity : BaseActivity() {

    private val TAG = "MainMapActivity"
    /**
     * Both view models are scoped to this activity, so fragments that ask for them through the
     * same activity get the same instances.
     */
    private val mViewModel by lazy { ViewModelProviders.of(this).get(MainScreenViewModel::class.java) }
    private val sharedViewModel by lazy { ViewModelProviders.of(this).get(MainFragmentsSharedViewModel::class.java) }
    /**
     * The behavior is resolved on first use, which must come after setContentView because
     * flContainer only exists once the layout is inflated.
     */
    private val bottomSheetBehavior by lazy { BottomSheetBehavior.from(flContainer) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every later step in onCreate reaches views through the synthetic properties, so the
        // layout has to be set first.
        setContentView(R.layout.activity_main_map)
        setupNavigation()
        setDrawersAndNavControls()
        setupObservers()
        checkFcmTokenStatus()
    }

    override fun onResume() {
        super.onResume()
        // Pairing the start here with the cancel in onPause keeps device updates running only
        // while the screen is in the foreground.
        sharedViewModel.startDevicesUpdater()
    }

    override fun onPause() {
        super.onPause()
        sharedViewModel.cancelDevicesUpdater()
    }

    /**
     * The checks run in priority order, and each press undoes only the topmost layer: start
     * drawer, end drawer, expanded sheet, visible bottom bar, and only then the activity itself.
     */
    override fun onBackPressed() {
        //we have 3 main cases:
        //1 drawers open -> close drawers
        //2 bottom sheet open -> hide sheet
        //3 nothing open -> clicks back button
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START)
        } else if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END)
        } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            closeBottomSheet()
        } else {
            // With nothing else open, the first back press hides the bar and clears the selected
            // device, so leaving the screen takes a second press.
            if (bottom_navigation.visibility == View.VISIBLE) {
                Log.i(TAG, "bottom_navigation: VISIBLE")
                hideBottomNav()
                sharedViewModel.showBottomNavigation(false)
                sharedViewModel.setSelectedDevice(null)
            } else if (bottom_navigation.visibility == View.INVISIBLE) {
                Log.i(TAG, "bottom_navigation: INVISIBLE")
                //bus uzdaryt programele visai
                finish()
                super.onBackPressed()
            } else {
                finish()
                super.onBackPressed()
            }

        }
    }

    private fun hideBottomNav() {
        bottom_navigation.visibility = View.INVISIBLE
    }

    private fun setupObservers() {

        // A non-null selected event closes the notifications (end) drawer, and a null event is
        // ignored.
        sharedViewModel.getSelectedEvent().observe(this, Observer { event ->
            if (null != event) {
                if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawer(Gravity.END)
                }
            }
        })

        // This flag works as a one-shot: after jumping to index 3, the fourth fragment in the
        // order getNavFragments yields, the flag is reset to false. LiveData would otherwise
        // redeliver true to a new observer and repeat the jump.
        sharedViewModel.getShouldNavigateToDevices().observe(this, Observer { shouldNavigate ->
            if (shouldNavigate) {
                val smoothScroll = true
                vpNavigation.setCurrentItem(3, smoothScroll)
                sharedViewModel.setShouldNavigateToDevices(false)
            }
        })

        // Only one drawer is closed per emission, the start drawer taking precedence over the end
        // one.
        sharedViewModel.observeDrawersStatus().observe(this, Observer { shouldChangeDrawerStatus ->
            if (shouldChangeDrawerStatus) {
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START)
                } else if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawer(Gravity.END)
                }
            }
        })

        // A null id becomes 0, which matches no FAB, so nothing happens.
        sharedViewModel.observeNavigationFabsClicks().observe(this, Observer<Int> { clickedFabId ->

            val id = clickedFabId ?: 0

            // closeNavigationDrawer and closeNotificationsDrawer toggle their drawer, so a FAB
            // click opens a closed drawer.
            if (id == R.id.fabNavigationDrawer) {
                closeNavigationDrawer()
            } else if (id == R.id.fabNotificationsDrawer) {
                closeNotificationsDrawer()
            } else if (id == R.id.fabMapType) {
                MapTypeFragment.newInstance().show(supportFragmentManager, "map_type_dialog_fragment")
            }
        })

        // Every emission collapses the sheet first, whether the bar is about to be shown or
        // hidden.
        sharedViewModel.observeBottomNavigationStatus().observe(this, Observer { shouldBeShown ->

            Log.e("mainAct", "device selected")
            closeBottomSheet()

            if (shouldBeShown) {
                bottom_navigation.visibility = View.VISIBLE
                // Animating translationY back to 0 returns the bar to its resting position after
                // it is made visible.
                bottom_navigation.animate().translationY(0f).setListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                                super.onAnimationEnd(animation, false)
                            }
                        })
            } else {
                hideBottomNav()
            }
        })
    }

    private fun setupNavigation() {
        fabExitNotifications.setOnClickListener { closeNotificationsDrawer() }

        setBottomBehaviorListener()

        // Returning true marks the tapped item as selected. The map item collapses the sheet, and
        // the other two swap the sheet's fragment and expand it.
        bottom_navigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.mapFragment -> closeBottomSheet()
                R.id.deviceInfoFragment -> {
                    setFragment(DeviceInfoFragment.newInstance())
                    peekBottomSheet()
                }
                R.id.deviceEventsFragment -> {
                    setFragment(DeviceEventsFragment.newInstance())
                    peekBottomSheet()
                }
            }
            true
        }
    }

    private fun setBottomBehaviorListener() {
        //bottom behavior closed -> move back to main nav page
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Setting selectedItemId also fires the item listener, whose map branch calls
                    // closeBottomSheet on an already collapsed sheet.
                    bottom_navigation.selectedItemId = R.id.mapFragment
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    private fun setFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        transaction.replace(R.id.flContainer, fragment)
        // commitAllowingStateLoss lets the swap run even after state is saved, at the price of the
        // change not surviving a restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * The sheet expands only from the collapsed state. Expanded, dragging, settling or hidden
     * sheets are left as they are.
     */
    private fun peekBottomSheet() {
        //already shows
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            return
        }
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun closeBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun setDrawersAndNavControls() {
        setupNavigationViewPager()
        setupNotificationsDrawer()
    }

    /**
     * This toggles the end drawer: it closes it when open and opens it otherwise.
     */
    private fun closeNotificationsDrawer() {
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END)
        } else {
            drawer.openDrawer(Gravity.END)
        }
    }

    /**
     * This is the same toggle as closeNotificationsDrawer, for the start drawer.
     */
    private fun closeNavigationDrawer() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START)
        } else {
            drawer.openDrawer(Gravity.START)
        }
    }

    private fun setupNotificationsDrawer() {
        // The notifications fragment is added only when none is there yet: after a configuration
        // change the restored one stays.
        if (supportFragmentManager.findFragmentById(R.id.flNotificationsContainer) != null) return
        supportFragmentManager
                .beginTransaction()
                .add(R.id.flNotificationsContainer, NotificationsFragment.newInstance())
                .commitAllowingStateLoss()
    }

    /**
     * Pages and tab titles follow the iteration order of getNavFragments: each value is a page and
     * its key is the title that tabLayout shows.
     */
    private fun setupNavigationViewPager() {
        val adapter = ViewPagerAdapter(supportFragmentManager)

        for ((key, value) in mViewModel.getNavFragments()) {
            adapter.addFragment(value, key)
        }

        vpNavigation.adapter = adapter
        vpNavigation.setPageTransformer(false, AccordionTransformer())

        tabLayout.setupWithViewPager(vpNavigation)
    }

    /**
     * The token is sent to the server only when it differs from the one stored under
     * "fcm_token_key". A failed task or a null result is only logged, and nothing retries it.
     */
    private fun checkFcmTokenStatus() {

        val instanceIdTask = FirebaseInstanceId.getInstance().instanceId

        instanceIdTask
                .addOnCompleteListener { task ->
                    if (task.isSuccessful && null != task.result) {
                        Log.i("fsdfs", "task.isSuccessful")
                        val token = task.result!!.token

                        val currentToken = ShPref.getString("fcm_token_key", "")
                        if (currentToken != token) {
                            Log.i("fsdfs", "tolen yra")
                            updateToken(token)
                        }

                    } else {
                        Log.i("fsdfs", "task NOT isSuccessful" + task.exception + " " + task.isCanceled)
                    }
                }
    }

    /**
     * This method only forwards the token to FreeRequestCallers and does not write it to ShPref
     * itself.
     */
    private fun updateToken(token: String) {
        Log.i("fsdfs", "updateToken")
        FreeRequestCallers.updateTokenServerRequest(token)
    }
}
