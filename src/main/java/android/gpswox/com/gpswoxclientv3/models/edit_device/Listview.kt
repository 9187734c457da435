/*
 * Holds list-view column entries and a grouping key from JSON.
 */
package android.gpswox.com.gpswoxclientv3.models.edit_device

import com.google.gson.annotations.SerializedName

/**
 * columns defaults to an empty list; groupby defaults to an empty string.
 */
data class Listview(
    @SerializedName("columns")
    val columns: List<Column> = listOf(),
    @SerializedName("groupby")
    val groupby: String = ""
)
