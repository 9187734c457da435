/*
 * Hosts a setup screen where a view pager of fragments from a shared view model is kept in step
 * with a bottom navigation bar in both directions. The save button posts the view model's current
 * save object. Observers on the view model's error and success streams show a toast, and a success
 * also closes the screen.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.utils.adapters.ViewPagerAdapter
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.activity_setup.*

class SetupActivity : BaseActivity() {

    // Created on first access and scoped to this activity, so the instance outlives configuration
    // changes.
    val sharedViewModel by lazy {
        ViewModelProviders.of(this).get(SetupSharedViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupNavigation, whose synthetic view properties need the inflated
        // layout.
        setContentView(R.layout.activity_setup)
        setupNavigation()
        setupObservers()
    }

    private fun setupNavigation() {
        fabExit.setOnClickListener { onBackPressed() }
        fabSave.setOnClickListener { checkIfRequiredFieldsExistAndSave() }
        setupFragments()
    }

    private fun checkIfRequiredFieldsExistAndSave() {
        sharedViewModel.let{
            val setupSaveObject = it.setupSaveObject
            // Posts the object as it currently stands, and the result arrives through the
            // observers registered in setupObservers.
            it.postNewObject(setupSaveObject)
        }
    }

    private fun setupFragments() {
        // Bottom navigation item ids, in the same order as the pager pages
        val items: MutableList<Int> = mutableListOf(R.id.main, R.id.objects, R.id.sms)
        val navFragments = sharedViewModel.getNavFragments()
        navFragments.let {nFragments ->
            val adapter = ViewPagerAdapter(supportFragmentManager)
            // Entries go to the adapter in the map's iteration order, which the fixed index
            // mapping below (main 0, objects 1, sms 2) relies on.
            for ((key, value) in nFragments) {
                adapter.addFragment(value, key)
            }
            vpSetup.adapter = adapter
            // Matches the pager's default first page.
            bnSetup.selectedItemId = items[0]
            bnSetup.setOnNavigationItemSelectedListener { item ->
                when (item.itemId) {
                    R.id.main -> vpSetup.currentItem = 0
                    R.id.objects -> vpSetup.currentItem = 1
                    R.id.sms -> vpSetup.currentItem = 2
                }
                // Returning true lets the bar show the tapped item as selected.
                true
            }
        }
        vpSetup.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int){}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ){}
            override fun onPageSelected(position: Int) {
                // Mirrors swipes into the bar, and position must stay below items.size, which is
                // 3.
                bnSetup.selectedItemId = items[position]
            }
        })
    }

    private fun setupObservers() {
        sharedViewModel.observeErrorMessage().observe(this, Observer {
            // A null message falls back to the generic errorHappened string.
            onGlobalErrorHappened(it ?: getString(R.string.errorHappened))
        })

        sharedViewModel.observeSuccessStatus().observe(this, Observer {
            onGlobalSuccess("Saved")
            // Closes the screen once the save succeeds.
            onBackPressed()
        })
    }

    private fun onGlobalSuccess(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun onGlobalErrorHappened(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
