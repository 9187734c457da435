// Replacement for org.jetbrains.anko (not served): View.backgroundColor, as the app sets it.
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.view.View

/**
 * Anko's getter throws; this one gives 0 unless the background is a ColorDrawable.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)
