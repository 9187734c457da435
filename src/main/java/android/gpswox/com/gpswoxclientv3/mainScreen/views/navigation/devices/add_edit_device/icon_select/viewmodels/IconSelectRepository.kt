/*
 * Loads the stored icon data on a background thread, then on the main thread gives the view model
 * the six arrow colors, the grouped icons with the selected one flagged, and the tab pages. Page
 * setup is a round trip: the fetch calls the view model's setNavFragments, which calls back
 * prepareNavFragments, which returns the map through setNavigationMap. Arrow color picks are held
 * in one model that the setters change in place.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels

import android.content.Context
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views.ArrowFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views.IconsFragment
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.views.RotatingIconsFragment
import android.gpswox.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceIconColors
import android.gpswox.com.gpswoxclientv3.models.edit_device.DeviceIconsGrouped
import android.gpswox.com.gpswoxclientv3.models.edit_device.IconsDataModel
import android.gpswox.com.gpswoxclientv3.models.edit_device.IconsType
import android.gpswox.com.gpswoxclientv3.utils.database.AppDatabase
import android.gpswox.com.gpswoxclientv3.utils.database.daos.DevicesEditDao

import androidx.fragment.app.Fragment

import java.util.HashMap

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class IconSelectRepository(private val appContext: Context, private val viewModel: IconSelectViewModel) {

    private val appDatabase = AppDatabase.getDatabase(appContext)
    private val editDeviceDao: DevicesEditDao = appDatabase.deviceEditDao()

    private var groupedIconsData = DeviceIconsGrouped()
    /**
     * Read on the main thread when the fetch completes, so a value set before then decides which
     * icon starts flagged; changing it later re-flags nothing by itself.
     */
    var selectedIconId = 0

    //holding along data input/output
    private val arrowData = ArrowsColorsModel()

    init {
        fetchIconData()
    }

    private fun fetchIconData() {
        doAsync {
            // A missing database row falls back to an empty model, so the main thread steps below
            // still run.
            val iconInfo = editDeviceDao.getIconsInfo() ?: IconsDataModel()
            groupedIconsData = iconInfo.deviceIconsGrouped

            uiThread {
                setArrowColorsList(iconInfo.deviceIconColors)
                setGroupedIconsData(selectedIconId)
                viewModel.setNavFragments(iconInfo.iconsType)
            }
        }
    }

    /**
     * An entry is flagged only if its id equals iconId: iconId 7 flags the entries with id 7 and
     * clears all others, and an id found in neither list leaves everything cleared.
     */
    fun setGroupedIconsData(iconId: Int) {
        for (i in groupedIconsData.icon){
            i.isSelected = iconId == i.id
        }
        for (r in groupedIconsData.rotating){
            r.isSelected = iconId == r.id
        }

        val iconsInfo = IconsDataModel()
        iconsInfo.deviceIconsGrouped = groupedIconsData

        viewModel.setIconsInfo(iconsInfo)
    }


    fun prepareNavFragments(iconsType: IconsType) {
        //set name and fragment via icon types

        // Linked, so the pages keep the order arrow, rotating, icon of the bottom navigation.
        val navFragments: HashMap<String, Fragment> = LinkedHashMap()
        // Keys are the type names, so if two names are equal the later put replaces the earlier
        // page and fewer tabs result.
        navFragments [iconsType.arrow] = ArrowFragment()
        navFragments [iconsType.rotating] = RotatingIconsFragment()
        navFragments [iconsType.icon] = IconsFragment()

        viewModel.setNavigationMap(navFragments)
    }

    fun setArrowColorsList(iconColors: DeviceIconColors) {
        // The order is fixed, so list positions 0 to 5 are black, blue, green, orange, red and
        // yellow.
        val list = mutableListOf<String>()
        list.add(iconColors.black)
        list.add(iconColors.blue)
        list.add(iconColors.green)
        list.add(iconColors.orange)
        list.add(iconColors.red)
        list.add(iconColors.yellow)

        viewModel.setArrowColorsList(list)
    }

    fun setDeviceMovingColor(color:String){
        arrowData.icon_moving = color
    }

    fun setDeviceStoppedColor(color:String){
        arrowData.icon_stopped = color
    }

    fun setDeviceEngineIdleColor(color:String){
        arrowData.icon_engine = color
    }

    fun setDeviceOfflineColor(color:String){
        arrowData.icon_offline = color
    }

    /**
     * Returns the held instance itself, so setter calls after publishing also change the object
     * already handed out.
     */
    fun getArrowsColorModel(): ArrowsColorsModel {
        return arrowData
    }

    /**
     * Copies the four fields into the held model rather than keeping the passed object, so later
     * picks leave the caller's object unchanged.
     */
    fun setArrowsInfoFromIntent(arrowData: ArrowsColorsModel) {
        setDeviceEngineIdleColor(arrowData.icon_engine)
        setDeviceStoppedColor(arrowData.icon_stopped)
        setDeviceOfflineColor(arrowData.icon_offline)
        setDeviceMovingColor(arrowData.icon_moving)
    }
}
