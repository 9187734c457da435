// Replacement for org.jetbrains.anko (not served): selector and alert, as the app calls them.
// Both show a real android.app.AlertDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** A list dialog with the given title; a tap calls [onClick] with the item's index and closes it. */
fun Context.selector(
    title: CharSequence? = null,
    items: List<CharSequence?>,
    onClick: (DialogInterface, Int) -> Unit
) {
    val builder = AlertDialog.Builder(this)
    if (title != null) builder.setTitle(title)
    builder.setItems(items.map { it ?: "" }.toTypedArray()) { dialog, which -> onClick(dialog, which) }
    builder.show()
}

/** A message dialog built by [init]; show() puts it on screen. */
fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder.() -> Unit)? = null
): AlertBuilder {
    val builder = AlertBuilder(this)
    builder.message = message
    if (title != null) builder.title = title
    if (init != null) builder.init()
    return builder
}

class AlertBuilder(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var title: CharSequence? = null
        set(value) { field = value; builder.setTitle(value) }

    var message: CharSequence? = null
        set(value) { field = value; builder.setMessage(value) }

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    fun show(): DialogInterface = builder.show()
}
