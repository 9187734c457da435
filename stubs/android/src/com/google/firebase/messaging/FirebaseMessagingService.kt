// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase is not served and
// there is no push server here). A plain android.app.Service whose open onNewToken/onMessageReceived
// the app overrides. A test or the device stand-in delivers a push either by calling those directly
// on the service, or by starting the service with an Intent of action ACTION_MESSAGING_EVENT
// (extras EXTRA_TITLE, EXTRA_BODY; any other String extras become the data map) or ACTION_NEW_TOKEN
// (extra EXTRA_TOKEN).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    companion object {
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
        const val EXTRA_TITLE = "title"
        const val EXTRA_BODY = "body"
        const val EXTRA_TOKEN = "token"
    }

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_NEW_TOKEN -> intent.getStringExtra(EXTRA_TOKEN)?.let { onNewToken(it) }
            ACTION_MESSAGING_EVENT -> onMessageReceived(RemoteMessage.fromIntent(intent))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
