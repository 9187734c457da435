package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.viewmodels

import androidx.lifecycle.ViewModel

/**
 * View model of the device "more" sheet; the sheet keeps no state of its own yet.
 */
class DeviceMoreViewModel : ViewModel()
