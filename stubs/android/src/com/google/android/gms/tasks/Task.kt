// Stand-in for com.google.android.gms.tasks.Task (Play services are not served), only as far as the
// Firebase stand-in (FirebaseInstanceId.instanceId) needs it: a result or an exception, delivered
// to completion listeners on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T> {
    private val listeners = mutableListOf<OnCompleteListener<T>>()

    @Volatile
    var isComplete: Boolean = false
        private set
    var isCanceled: Boolean = false
        private set
    var result: T? = null
        private set
    var exception: Exception? = null
        private set

    val isSuccessful: Boolean
        get() = isComplete && !isCanceled && exception == null

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        val runNow = synchronized(this) {
            if (!isComplete) listeners.add(listener)
            isComplete
        }
        if (runNow) Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }

    /** Completes the task with [value] or [error] and calls the waiting listeners. */
    fun complete(value: T?, error: Exception?) {
        val waiting = synchronized(this) {
            result = value
            exception = error
            isComplete = true
            listeners.toList().also { listeners.clear() }
        }
        // Runs listeners on the completing thread; the real Task posts them to the main thread.
        waiting.forEach { it.onComplete(this) }
    }

    fun cancel() {
        isCanceled = true
        complete(null, null)
    }
}
