// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase is not served): hands back this
// install's push token through a Task. The token is made once per process; a test or the device
// stand-in may set it (FirebaseInstanceId.getInstance().token = "..."). deleteInstanceId drops it,
// so the next request makes a new one.
package com.google.firebase.iid

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseInstanceId private constructor() {

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }

    private var id: String = UUID.randomUUID().toString()

    /** The current token; null until first asked for (then made) or after deleteInstanceId. */
    @Volatile
    var token: String? = null

    val instanceId: Task<InstanceIdResult>
        get() {
            val current = synchronized(this) {
                token ?: ("stand-in-token-" + UUID.randomUUID().toString()).also { token = it }
            }
            val task = Task<InstanceIdResult>()
            val result = InstanceIdResult(id, current)
            Handler(Looper.getMainLooper()).post { task.complete(result, null) }
            return task
        }

    /** Drops the id and token (the app calls this off the main thread at logout). */
    fun deleteInstanceId() {
        // Returns at once here; the real deleteInstanceId blocks and may throw IOException.
        synchronized(this) {
            token = null
            id = UUID.randomUUID().toString()
        }
    }
}

class InstanceIdResult(val id: String, val token: String)
