package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.objects

import androidx.lifecycle.ViewModel

/**
 * View model of ObjectSetupFragment. It holds no state of its own: the setup data lives in the activity's
 * SetupSharedViewModel.
 */
class ObjectSetupViewModel : ViewModel()
