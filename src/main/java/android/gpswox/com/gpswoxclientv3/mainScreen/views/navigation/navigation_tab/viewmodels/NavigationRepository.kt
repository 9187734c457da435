/*
 * Builds the fixed list of six navigation menu buttons from string resources and pushes it into
 * NavigationViewModel in one call. The view model creates this repository and calls
 * prepareNavigationButtons while it is being constructed. The repository keeps no state of its
 * own.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.viewmodels

import android.app.Application
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.models.NavigationButton

class NavigationRepository (private val navigationViewModel: NavigationViewModel,
                     private val app:  Application) {

     /**
      * Each label gets a number from 1 to 6 that follows list order. setNavButtons gets the whole
      * list at once, so observers never see a partial menu.
      */
     fun prepareNavigationButtons() {
        val buttonsList = ArrayList<NavigationButton>()

        val addNewDevice = app.getString(R.string.addNewDevice)
        buttonsList.add(NavigationButton(addNewDevice, 1))
        val history = app.getString(R.string.history)
        buttonsList.add(NavigationButton(history, 2))
        val tools = app.getString(R.string.tools)
        buttonsList.add(NavigationButton(tools, 3))
        val setup = app.getString(R.string.setup)
        buttonsList.add(NavigationButton(setup, 4))
        val support = app.getString(R.string.support)
        buttonsList.add(NavigationButton(support, 5))
        val logout = app.getString(R.string.logout)
        buttonsList.add(NavigationButton(logout, 6))
        navigationViewModel.setNavButtons(buttonsList)
    }

}
