package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.setup.main

import androidx.lifecycle.ViewModel

/**
 * View model of MainSetupFragment. It holds no state of its own: the setup data lives in the activity's
 * SetupSharedViewModel.
 */
class MainSetupViewModel : ViewModel()
