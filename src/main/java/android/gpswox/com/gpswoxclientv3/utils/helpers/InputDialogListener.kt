package android.gpswox.com.gpswoxclientv3.utils.helpers

import android.app.Dialog

/**
 * Button callbacks of DialogsHelper.showInputDialog; the dialog is handed over so the listener
 * decides when to dismiss it.
 */
interface InputDialogListener {
    fun onPositiveButtonClick(dialog: Dialog, inputText: String)
    fun onNegativeButtonClick(dialog: Dialog)
}
