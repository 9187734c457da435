// Replacement for org.jetbrains.anko (not served): doAsync / uiThread, as the app calls them.
// doAsync runs the block on a background thread; uiThread posts its block back to the main looper,
// handing it the receiver doAsync was called on (skipped when that receiver is gone).
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(internal val asyncReceiverRef: WeakReference<T>)

/**
 * Unbounded, with daemon threads; Anko's own executor has a fixed number of threads.
 */
private val ankoExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

private val ankoMainHandler by lazy { Handler(Looper.getMainLooper()) }

fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return ankoExecutor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            if (exceptionHandler != null) exceptionHandler(t)
            else Log.e("doAsync", "background task failed", t)
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = asyncReceiverRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(receiver)
    } else {
        ankoMainHandler.post { f(receiver) }
    }
    return true
}
