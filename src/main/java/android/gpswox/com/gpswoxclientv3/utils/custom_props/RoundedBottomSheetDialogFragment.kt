/*
 * Open base fragment whose bottom sheet dialogs use the app's BottomSheetDialogTheme style.
 * Subclasses get this style by extending it.
 */
package android.gpswox.com.gpswoxclientv3.utils.custom_props

import android.app.Dialog
import android.gpswox.com.gpswoxclientv3.R
import android.os.Bundle

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class RoundedBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Passing theme applies the style returned by getTheme below.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

}
