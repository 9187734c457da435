/*
 * Gives two kinds of user feedback: a custom text-input dialog that passes the entered text to a
 * listener, and a Snackbar whose colors depend on a numeric status type. Neither function keeps
 * state; each acts only on the context and view passed in.
 */
package android.gpswox.com.gpswoxclientv3.utils.helpers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.utils.custom_props.withColor
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

object DialogsHelper {
    /**
     * Fills the dialog_text_input layout with the given texts and prefilled input. The positive
     * button does not dismiss the dialog itself, so the listener gets the dialog and is
     * responsible for closing it. The negative text only dismisses.
     */
    fun showInputDialog(
        context: Context,
        title: String, subtitle: String,
        positiveButtonText: String,
        negativeButtonText: String,
        inputTextString: String,
        inputDialogListener: InputDialogListener
    ) {
        lateinit var dialog: Dialog
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_text_input)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.findViewById<TextView>(R.id.tvTitle).text = title
        dialog.findViewById<TextView>(R.id.tvSubtitle).text = subtitle
        dialog.findViewById<EditText>(R.id.etInput).setText(inputTextString)
        dialog.findViewById<Button>(R.id.btnPositive).text = positiveButtonText
        dialog.findViewById<TextView>(R.id.tvNegative).text = negativeButtonText
        dialog.findViewById<Button>(R.id.btnPositive).setOnClickListener { inputDialogListener.onPositiveButtonClick(dialog, dialog.findViewById<EditText>(R.id.etInput).text.toString())  }
        dialog.findViewById<TextView>(R.id.tvNegative).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun notifyUserInView(context: Context?, type: Int, view: View?, message: String) {
        // The context must be an Activity, since it is cast so that isFinishing can be checked.
        // Nothing is shown when either argument is null or the activity is finishing.
        if (context != null && view != null && !((context as Activity).isFinishing)) {
            when (type) {
                // Type 200 uses the primary color and 500 a red one, and each passes white as the
                // second color to withColor; any other type shows a plain Snackbar.
                200 -> {
                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                        .withColor(
                            ContextCompat.getColor(context, R.color.primary),
                            ContextCompat.getColor(context, R.color.white)
                        )
                        .show()
                }
                500 -> {
                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                        .withColor(
                            ContextCompat.getColor(context, R.color.material_red400),
                            ContextCompat.getColor(context, R.color.white)
                        )
                        .show()
                }
                else -> Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
            }
        }
    }


}
