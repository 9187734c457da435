package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.gprsCommands

import android.text.Editable
import android.text.TextWatcher

import com.google.android.material.textfield.TextInputEditText

/**
 * Runs the callback once with the current text before listening, so the caller starts from the
 * field's existing value, then again on every edit.
 */
fun TextInputEditText.onTextChange(text: (String) -> Unit) {
    text(this.text.toString())

    this.addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            text(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
        }
    })
}
