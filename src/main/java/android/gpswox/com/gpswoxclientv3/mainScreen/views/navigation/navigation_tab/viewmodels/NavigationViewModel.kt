/*
 * Holds the navigation menu in LiveData for the screen to observe. The list is filled once, when
 * the view model is created, by a repository that calls back into setNavButtons.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.viewmodels

import android.app.Application
import android.gpswox.com.gpswoxclientv3.models.NavigationButton
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class NavigationViewModel(app: Application) : AndroidViewModel(app) {

    private val navigationRepository: NavigationRepository
    private val navButtonsList = MutableLiveData<List<NavigationButton>>()


    /**
     * Kotlin runs this block after navButtonsList is initialized, because initializers run in
     * declaration order. Moved above that field, the callback would hit a null field.
     */
    init {
        navigationRepository = NavigationRepository(this, app)
        navigationRepository.prepareNavigationButtons()
    }

    fun observeMenuItems(): MutableLiveData<List<NavigationButton>> {
        return navButtonsList
    }

    fun setNavButtons(navButtons: List<NavigationButton>) {
        navButtonsList.value = navButtons
    }


}
