/*
 * Shows a tools menu as a vertical RecyclerView list and launches the matching activity when a
 * button in it is tapped. getButtonsData builds a mixed list of titles, buttons and subtitles, and
 * each button carries one of the ACTIVITY_ constants. ToolsAdapter hands the tapped AdapterButton
 * back through a lambda, and openActivity maps its constant to an activity start. A floating
 * button starts MainMapActivity.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.base.BaseActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.MainMapActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts.AlertsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands.GprsCommandsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.geofencing.GeofencingActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapObjects.poi.PoiActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.mapUtilities.MapUtilitiesActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.smsCommand.SmsCommandsActivity
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksActivity
import android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter.AdapterButton
import android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter.AdapterSubtitle
import android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter.AdapterTitle
import android.gpswox.com.gpswoxclientv3.utils.adapters.tools_adapter.ToolsAdapter
import android.os.Bundle
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_tools.*

import org.jetbrains.anko.startActivity

class ToolsActivity : BaseActivity() {

    /**
     * Integer codes shared by getButtonsData, which stores them in each AdapterButton, and by
     * openActivity, which switches on them. Each code must stay unique, or two buttons would land
     * in the same branch and open the same screen.
     */
    companion object {

        const val ACTIVITY_ALERTS = 0
        const val ACTIVITY_REPORTS = 1
        const val ACTIVITY_GEOFENCING = 2
        const val ACTIVITY_POI = 3
        const val ACTIVITY_RULER = 4
        const val ACTIVITY_SHOWPOINT = 5
        const val ACTIVITY_GPRS = 6
        const val ACTIVITY_SMS = 7
        const val ACTIVITY_TASK = 8
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setNavigation and prepareRc run, because rvTools and
        // fabExit are synthetic views looked up in this content view.
        setContentView(R.layout.activity_tools)
        setNavigation()
        prepareRc()
    }

    private fun prepareRc() {
        rvTools.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The click lambda receives the tapped AdapterButton and forwards only its activityToOpen
        // code.
        rvTools.adapter =
            ToolsAdapter(getButtonsData()) { buttonItem: AdapterButton ->
                openActivity(
                    buttonItem.activityToOpen
                )
            }
    }

    /**
     * Builds sections of one title, then one or two buttons, then a subtitle. For example, Map
     * Objects yields its title, a Geofencing button with code 2, a POI button with code 3, and its
     * subtitle. The Tasks button reuses the tasks string that also serves as its section title.
     */
    private fun getButtonsData(): List<Any> {
        return arrayListOf<Any>().apply {
            //----------Notifications----------//
            add(AdapterTitle(getString(R.string.notifications)))
            add(AdapterButton(getString(R.string.alerts), ACTIVITY_ALERTS))
            add(AdapterSubtitle(getString(R.string.text_alert_subtitle)))

            //---TASKS---//
            add(AdapterTitle(getString(R.string.tasks)))
            add(AdapterButton(getString(R.string.tasks), ACTIVITY_TASK))
            add(AdapterSubtitle(getString(R.string.text_tasks_subtitle)))

            //---Map Objects---//
            add(AdapterTitle(getString(R.string.text_map_object)))
            add(AdapterButton(getString(R.string.geofencing), ACTIVITY_GEOFENCING))
            add(AdapterButton(getString(R.string.poi), ACTIVITY_POI))
            add(AdapterSubtitle(getString(R.string.text_map_object_subtitle)))

            //--Map Utilities--//
            add(AdapterTitle(getString(R.string.text_map_utilities)))
            add(AdapterButton(getString(R.string.ruler), ACTIVITY_RULER))
            add(AdapterButton(getString(R.string.showPoint), ACTIVITY_SHOWPOINT))
            add(AdapterSubtitle(getString(R.string.text_map_utilities_subtitle)))

            //---COMMANDS---//
            add(AdapterTitle(getString(R.string.commands)))
            add(AdapterButton(getString(R.string.gprs_commands), ACTIVITY_GPRS))
            add(AdapterButton(getString(R.string.sms_commands), ACTIVITY_SMS))
            add(AdapterSubtitle(getString(R.string.text_send_command_subtitle)))
        }
    }

    private fun setNavigation() {
        // Starts MainMapActivity. This activity is not finished here.
        fabExit.setOnClickListener {
            startActivity<MainMapActivity>()
        }
    }

    private fun openActivity(activityToOpen: Int) {
        // Any code without a branch falls through the when and does nothing. REPORTS only shows a
        // short toast with its own name instead of opening a screen.
        when (activityToOpen) {
            ACTIVITY_ALERTS -> startActivity<AlertsActivity>()
            ACTIVITY_REPORTS -> Toast.makeText(this, "ACTIVITY_REPORTS", Toast.LENGTH_SHORT).show()
            ACTIVITY_GEOFENCING -> startActivity<GeofencingActivity>()
            ACTIVITY_POI -> startActivity<PoiActivity>()
            // Ruler and show point share MapUtilitiesActivity and are told apart by its KEY_TYPE
            // extra.
            ACTIVITY_RULER -> startActivity<MapUtilitiesActivity>(MapUtilitiesActivity.KEY_TYPE to MapUtilitiesActivity.VAL_RULER)
            // Show point passes VAL_POINT under the same KEY_TYPE key. Anko puts the pair into the
            // launched intent's extras.
            ACTIVITY_SHOWPOINT -> startActivity<MapUtilitiesActivity>(MapUtilitiesActivity.KEY_TYPE to MapUtilitiesActivity.VAL_POINT)
            ACTIVITY_GPRS -> startActivity<GprsCommandsActivity>()
            ACTIVITY_SMS -> startActivity<SmsCommandsActivity>()
            ACTIVITY_TASK -> startActivity<TasksActivity>()
        }
    }
}
