/*
 * Lets the user pick a device icon from three pages (arrow, rotating, icon) and returns the choice
 * as an activity result. The incoming intent seeds the view model with either the current icon id
 * or arrow data decoded from JSON. Observers then build the pager from the view model's fragments,
 * and when a selection is published they put it into the same intent, set RESULT_OK and finish.
 * Back and the exit button both finish with RESULT_CANCELED.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select

import android.app.Activity
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels.IconSelectViewModel
import android.gpswox.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.gpswox.com.gpswoxclientv3.utils.adapters.ViewPagerAdapter
import android.gpswox.com.gpswoxclientv3.utils.viewpager_transformers.AccordionTransformer
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_icon_select.*

class IconSelectActivity : AppCompatActivity() {

    private val viewModel: IconSelectViewModel by lazy { ViewModelProviders.of(this).get(IconSelectViewModel::class.java) }

    companion object{
        const val KEY_ID = 13
        const val KEY_TYPE = 11
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icon_select)
        checkIntentExtras(intent)
        setObservers()

        fabExit.setOnClickListener { onBackPressed() }
    }

    // Does not call super; it finishes with an empty intent and RESULT_CANCELED, dropping any
    // unsent selection.
    override fun onBackPressed() {
        //If user pressed exit on any chooser
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    private fun checkIntentExtras(intent: Intent?) {
        // 0 is the default for a missing extra, so an icon id of 0 counts as absent and the arrow
        // JSON is tried instead.
        if(intent != null && intent.getIntExtra("icon_id_extra", 0) != 0){
            viewModel.setSelectedIconId(intent.getIntExtra("icon_id_extra", 0))
        }else{
            if(intent?.getStringExtra("arrow_json_extra") != ""){
                // Malformed JSON is logged and leaves the arrow info unset; a null result from
                // Gson is skipped by the let.
                try {
                   val arrowData = Gson().fromJson(intent?.getStringExtra("arrow_json_extra"), ArrowsColorsModel::class.java)
                    arrowData?.let { viewModel.setArrowInfo(it) }
                }catch (error : Exception){
                    Log.e("arrowData", "Error while fromJson arrowInfo, info: $error")
                }
            }
        }
    }
    private fun setObservers() {
        viewModel.getNavFragments().observe(this, Observer(this::setupNavigation))

        viewModel.observeSelectedIconId().observe(this, Observer {
            // The value under KEY_ID is converted to Int and the one under KEY_TYPE is passed as
            // is; the result rides on this activity's own intent.
            it?.let {
                // KEY_ID holds the icon id, KEY_TYPE holds the icon type
                intent.putExtra("icon_result_data", it[KEY_ID]?.toInt())
                intent.putExtra("icon_result_type", it[KEY_TYPE])
                setResult(Activity.RESULT_OK, intent)
                // Resets the selection to null before finishing; the let above ignores that null
                // emission.
                viewModel.setSelectedIconIdForResult(null)
                finish()
            }
        })
        viewModel.observeArrowInfo().observe(this, Observer {
            // Arrow results carry JSON under the same icon_result_data key used for the int icon
            // id, with no icon_result_type set.
            intent.putExtra("icon_result_data", Gson().toJson(it))
            setResult(Activity.RESULT_OK, intent)
            viewModel.setSelectedIconIdForResult(null)
            finish()
        })


    }

    private fun setupNavigation(navFragments: HashMap<String, Fragment>) {

        // Entry i is the menu item for page i, so the order must match the order of the pages
        // added below.
        val listOfBottomNavItems = mutableListOf<Int>()
        listOfBottomNavItems.add(R.id.arrow)
        listOfBottomNavItems.add(R.id.rotating)
        listOfBottomNavItems.add(R.id.icon)

        val adapter = ViewPagerAdapter(supportFragmentManager)
        // Pages are added in the map's iteration order, which the repository fills as arrow,
        // rotating, icon.
        navFragments.forEach { adapter.addFragment(it.value, it.key) }
        vpIconsSelect.adapter = adapter
        vpIconsSelect.setPageTransformer(false, AccordionTransformer())

        // Set before the listener is attached, so this initial selection does not move the pager.
        bnvIcons.selectedItemId = R.id.arrow

        bnvIcons.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.arrow -> vpIconsSelect.currentItem = 0
                    R.id.rotating -> vpIconsSelect.currentItem = 1
                    R.id.icon -> vpIconsSelect.currentItem = 2
                }
                return true
            }
        })
        vpIconsSelect.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                Log.e("pageChange", "pagePosition $position")
                // Keeps the bottom bar in step with swipes; the item listener then sets
                // currentItem to the page already shown.
                bnvIcons.selectedItemId = listOfBottomNavItems[position]
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }


}
