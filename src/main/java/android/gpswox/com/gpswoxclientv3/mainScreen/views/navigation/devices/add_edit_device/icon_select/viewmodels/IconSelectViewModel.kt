/*
 * Exposes icon selection state to the screen as LiveData and sends changes through one
 * IconSelectRepository, which is built with this view model and pushes loaded icons, arrow colors
 * and tab pages back through the setters here. The selected icon id is kept in the repository. The
 * arrow color setters only change the repository's model, and observeArrowInfo gets nothing until
 * saveArrowsSelections is called.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.icon_select.viewmodels

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.edit_device.ArrowsColorsModel
import android.gpswox.com.gpswoxclientv3.models.edit_device.IconsDataModel
import android.gpswox.com.gpswoxclientv3.models.edit_device.IconsType

import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import java.util.HashMap

class IconSelectViewModel(application: Application): AndroidViewModel(application){

    /**
     * Creating the repository starts its background load, whose results arrive later through
     * setIconsInfo, setArrowColorsList and setNavigationMap.
     */
    private val repository = IconSelectRepository(application, this)

    private val iconsInfo = MutableLiveData<IconsDataModel>()
    private val arrowsColorsModel = MutableLiveData<ArrowsColorsModel>()

    // tab name to fragment
    private val navFragments = MutableLiveData<HashMap<String,Fragment>>()
    fun getNavFragments(): MutableLiveData<HashMap<String, Fragment>> {
        return navFragments
    }

    /**
     * Holds whatever map the screen passes as its result, which may be null.
     */
    private val selectedIconIdFinal = MutableLiveData<HashMap<Int,String>>()

    private val arrowColorsList = MutableLiveData<List<String>>()

    //arrow information passed in with the intent
    private val arrowDataFromIntent = MutableLiveData<ArrowsColorsModel>()

    fun setIconsInfo(iconsInfoModel: IconsDataModel){
        iconsInfo.value = iconsInfoModel
    }
    fun observeIconsInfo(): MutableLiveData<IconsDataModel> {
        return iconsInfo
    }

    fun setSelectedIconId(iconId: Int){
        repository.selectedIconId = iconId
    }

    fun getSelectedIconId(): Int {
      return repository.selectedIconId
    }

    /**
     * Does not set the LiveData directly; the repository builds the pages and calls
     * setNavigationMap.
     */
    fun setNavFragments(iconsType: IconsType){
        repository.prepareNavFragments(iconsType)
    }

    fun setNavigationMap(navHashMap: HashMap<String,Fragment>){
        navFragments.value = navHashMap
    }

    fun setSelectedIconIdForResult(selection: HashMap<Int, String>?) {
        selectedIconIdFinal.value = selection
    }
    fun observeSelectedIconId(): MutableLiveData<HashMap<Int,String>> {
        return selectedIconIdFinal
    }

    fun getArrowColorsList():MutableLiveData<List<String>>{
        return arrowColorsList
    }
    fun setArrowColorsList(arrowColors: List<String>) {
        arrowColorsList.value = arrowColors
    }

    fun setDeviceMovingColor(color:String){
        repository.setDeviceMovingColor(color)
    }
    fun setDeviceStoppedColor(color:String){
        repository.setDeviceStoppedColor(color)
    }
    fun setDeviceEngineIdleColor(color:String){
        repository.setDeviceEngineIdleColor(color)
    }
    fun setDeviceOfflineColor(color:String){
        repository.setDeviceOfflineColor(color)
    }

    fun observeArrowInfo(): MutableLiveData<ArrowsColorsModel> {
        return arrowsColorsModel
    }

    private fun setArrowsInfo(arrowsInfo: ArrowsColorsModel){
        arrowsColorsModel.value = arrowsInfo
    }
    /*
     publishes the arrow colors currently selected*/
    fun saveArrowsSelections(){
        // The same repository instance is published each time, so observers receive that object
        // rather than a snapshot.
        setArrowsInfo(repository.getArrowsColorModel())

    }

    fun setArrowInfo(arrowData: ArrowsColorsModel) {
        // The repository is seeded first, so saving before any new pick publishes the colors that
        // came with the intent.
        repository.setArrowsInfoFromIntent(arrowData)
        arrowDataFromIntent.value = arrowData
    }

    fun observeArrowInfoFromIntent(): MutableLiveData<ArrowsColorsModel> {
        return arrowDataFromIntent
    }
}
