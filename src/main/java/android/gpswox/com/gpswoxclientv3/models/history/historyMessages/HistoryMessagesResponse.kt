/*
 * Models the top-level reply that wraps the messages with sensors, pagination limits, limit and
 * sorting strings, request parameters and an integer status. As in Data, all-default parameters
 * let absent keys keep their defaults.
 */
package android.gpswox.com.gpswoxclientv3.models.history.historyMessages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class HistoryMessagesResponse(
    @SerializedName("messages"          ) val messages         : Messages         = Messages(),
    @SerializedName("sensors"           ) val sensors          : List<Any>        = listOf(),
    @SerializedName("pagination_limits" ) val paginationLimits : PaginationLimits = PaginationLimits(),
    @SerializedName("limit"             ) val limit            : String           = "",
    @SerializedName("sorting"           ) val sorting          : String           = "",
    @SerializedName("parameters"        ) @Expose val parameters       : Parameters       = Parameters(),
    @SerializedName("status"            ) val status           : Int              = 0
)
