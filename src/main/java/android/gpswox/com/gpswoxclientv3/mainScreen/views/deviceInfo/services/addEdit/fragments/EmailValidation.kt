package android.gpswox.com.gpswoxclientv3.mainScreen.views.deviceInfo.services.addEdit.fragments

import android.gpswox.com.gpswoxclientv3.login.views.isValidEmail

/**
 * The e-mail of a service is optional: blank passes, anything else must be an e-mail address.
 */
fun isEmailValid(email: String): Boolean = email.isBlank() || email.isValidEmail()
