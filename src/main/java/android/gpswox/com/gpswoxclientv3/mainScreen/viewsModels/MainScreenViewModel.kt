/*
 * Exposes the string-keyed fragment map from its own MainScreenRepository, which, unlike the
 * shared view model's repository, is built without a view model reference.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.viewsModels

import android.app.Application
import android.gpswox.com.gpswoxclientv3.mainScreen.repositorys.MainScreenRepository

import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel

import java.util.HashMap

class MainScreenViewModel(app: Application) : AndroidViewModel(app) {

    private val mainScreenRepository: MainScreenRepository = MainScreenRepository(app)

    fun getNavFragments(): HashMap<String, Fragment> {
        return mainScreenRepository.getNavFragmentsMap()
    }

}
