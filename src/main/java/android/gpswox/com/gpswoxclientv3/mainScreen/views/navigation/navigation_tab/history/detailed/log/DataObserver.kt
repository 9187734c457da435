/*
 * Filters incoming history messages on a background thread, dropping those whose time is an empty
 * string, then submits the result to the fragment's adapter and hides its spinner on the UI
 * thread.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.history.detailed.log

import android.gpswox.com.gpswoxclientv3.models.history.historyMessages.Data
import android.view.View

import androidx.lifecycle.Observer

import kotlinx.android.synthetic.main.fragment_log.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal class DataObserver(private val fragment: LogFragment) : Observer<List<Data>> {

    override fun onChanged(messages: List<Data>?) {
        // A null list is ignored, so the spinner stays as it was.
        messages?.let {list ->
            fragment.doAsync {
                // Skip messages without a time
                val updatedList = list.filter {
                    it.time != ""
                }
                uiThread {
                    fragment.rcAdapter.submitList(updatedList)
                    fragment.pbLoading.visibility = View.GONE
                }
            }
        }
    }
}
