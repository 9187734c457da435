// Stands in for the search dialog library's ir.mirrajabi.searchdialog.core.SearchResultListener:
// told which item was picked in the dialog, and at which position of the shown list.
package ir.mirrajabi.searchdialog.core

import android.app.Dialog

fun interface SearchResultListener<T> {
    fun onSelected(dialog: Dialog, item: T, position: Int)
}
