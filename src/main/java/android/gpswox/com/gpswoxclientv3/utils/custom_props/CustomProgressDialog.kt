package android.gpswox.com.gpswoxclientv3.utils.custom_props

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/**
 * A small dialog with a spinning progress bar, shown while a request runs.
 */
class CustomProgressDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 24dp in pixels: on a screen with density 2.0 the padding is 48 px.
        val padding = (24 * resources.displayMetrics.density).toInt()
        return ProgressBar(requireContext()).apply { setPadding(padding, padding, padding, padding) }
    }

    /** Closes the dialog; does nothing when it was never shown. */
    fun cancel() {
        // dismissAllowingStateLoss also works after onSaveInstanceState, where dismiss would
        // throw.
        if (fragmentManager != null) dismissAllowingStateLoss()
    }
}
