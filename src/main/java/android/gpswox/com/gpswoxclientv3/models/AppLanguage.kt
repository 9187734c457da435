package android.gpswox.com.gpswoxclientv3.models

import androidx.annotation.DrawableRes

/**
 * One entry of the language lists: codes used for the locale, the name shown, its flag and
 * whether it is the stored choice.
 */
data class AppLanguage(
    val languageCode: String,
    val countryCode: String,
    val languageFullName: String,
    @DrawableRes val languageImage: Int,
    val isSelected: Boolean
)
