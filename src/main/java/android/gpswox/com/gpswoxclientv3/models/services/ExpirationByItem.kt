/*
 * Pairs two required strings, title and value, with no Gson key mapping or defaults.
 */
package android.gpswox.com.gpswoxclientv3.models.services

data class ExpirationByItem(
    val title : String,
    val value : String
)
