package android.gpswox.com.gpswoxclientv3.utils.custom_props

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan

/**
 * Builds a SpannableString from the block, so styled parts can be written inline.
 */
fun spannable(build: () -> SpannableString): SpannableString = build()

/**
 * The whole text in bold.
 */
fun bold(text: CharSequence): SpannableString = SpannableString(text).apply {
    // The span covers 0 until length, the whole text; EXCLUSIVE_EXCLUSIVE keeps text later
    // inserted at either end unbolded.
    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * Joins two texts and keeps the spans of both.
 */
operator fun SpannableString.plus(other: CharSequence): SpannableString =
    SpannableString(TextUtils.concat(this, other))
