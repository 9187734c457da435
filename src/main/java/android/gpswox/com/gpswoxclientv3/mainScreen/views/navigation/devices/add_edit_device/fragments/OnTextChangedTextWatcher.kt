package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.devices.add_edit_device.fragments

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that hands the new text to onChanged on every change.
 */
class OnTextChangedTextWatcher(private val onChanged: (String) -> Unit) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Also fires on setText from code; a null s reaches onChanged as the string "null".
        onChanged(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
