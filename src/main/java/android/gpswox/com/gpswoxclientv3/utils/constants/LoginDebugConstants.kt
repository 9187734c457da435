/*
 * Fixed server address and login credentials for debug logins.
 */
package android.gpswox.com.gpswoxclientv3.utils.constants

object LoginDebugConstants {
    const val DEBUG_IP_DOMAIN = "203.0.113.10"
    const val DEBUG_EMAIL = "debug.user@example.example"
    const val DEBUG_PASSWORD = "<DEBUG_PASSWORD>"
}
