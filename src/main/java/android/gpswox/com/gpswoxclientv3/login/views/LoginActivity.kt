package android.gpswox.com.gpswoxclientv3.login.views

import android.util.Patterns

/**
 * Null and empty both return false before the pattern is tried, so the matcher never sees null.
 */
fun CharSequence?.isValidEmail() =
    !isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()


fun String.urlValid(): Boolean {
    val pattern =
        "^(https?:\\/\\/)?(www\\.)?([a-zA-Z0-9]+(-?[a-zA-Z0-9])*\\.)+[\\w]{2,}(\\/\\S*)?$".toRegex()
    return pattern.matches(this)
}


fun isUrlValid(url: String) =
    Patterns.WEB_URL.matcher(url).matches()
