// Replacement for org.jetbrains.anko.support.v4 (not served): the Fragment forms of startActivity,
// toast and email that the app calls (on androidx Fragments).
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.jetbrains.anko.email as contextEmail
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(AnkoInternals.createIntent(requireActivity(), T::class.java, params))
}

fun Fragment.toast(message: CharSequence): Toast =
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).apply { show() }

fun Fragment.email(email: String, subject: String = "", text: String = ""): Boolean =
    requireActivity().contextEmail(email, subject, text)
