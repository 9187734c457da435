// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase is not served): a push message
// with its optional notification payload (title, body) and its data map. Tests and the device
// stand-in build one with the constructor, e.g.
// RemoteMessage(RemoteMessage.Notification("Title", "Body")), or from an Intent with fromIntent.
package com.google.firebase.messaging

import android.content.Intent

class RemoteMessage(
    val notification: Notification? = null,
    val data: Map<String, String> = emptyMap()
) {
    class Notification(val title: String?, val body: String?)

    companion object {
        /** Title/body extras make the notification payload; other String extras go to data. */
        @JvmStatic
        fun fromIntent(intent: Intent): RemoteMessage {
            val extras = intent.extras
            val title = extras?.getString(FirebaseMessagingService.EXTRA_TITLE)
            val body = extras?.getString(FirebaseMessagingService.EXTRA_BODY)
            val data = HashMap<String, String>()
            extras?.keySet()?.forEach { key ->
                if (key != FirebaseMessagingService.EXTRA_TITLE && key != FirebaseMessagingService.EXTRA_BODY) {
                    (extras.get(key) as? String)?.let { data[key] = it }
                }
            }
            val notification = if (title != null || body != null) Notification(title, body) else null
            return RemoteMessage(notification, data)
        }
    }
}
