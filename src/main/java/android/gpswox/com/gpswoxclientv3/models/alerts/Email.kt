/*
 * Wraps one input string taken from the JSON key input, empty by default.
 */
package android.gpswox.com.gpswoxclientv3.models.alerts

import com.google.gson.annotations.SerializedName

data class Email (@SerializedName("input") val input: String = "")
