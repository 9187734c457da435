/*
 * Reads a JSON object keyed by the page sizes 50, 100, 200 and 400 into Int fields.
 */
package android.gpswox.com.gpswoxclientv3.models.history.historyMessages

import com.google.gson.annotations.SerializedName

/**
 * Kotlin names cannot begin with a digit, so each field takes an x prefix.
 */
data class PaginationLimits (
    @SerializedName("50"  ) val x50  : Int = 0,
    @SerializedName("100" ) val x100 : Int = 0,
    @SerializedName("200" ) val x200 : Int = 0,
    @SerializedName("400" ) val x400 : Int = 0,

)
