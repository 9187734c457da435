package android.gpswox.com.gpswoxclientv3.utils.networking

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.ResponseBody

object NetworkingHelper {

    private const val GENERIC_ERROR = "Something went wrong"

    /**
     * Turns a server error body ({"status":0,"message":"..."}, sometimes with
     * "errors":{"field":["..."]} or "error") into a readable message. The body is consumed.
     */
    fun handleErrorBody(errorBody: ResponseBody): String =
        readErrorMessage(errorBody) ?: GENERIC_ERROR

    /** As above; a missing or unreadable body gives the app's generic error text. */
    fun handleErrorBody(context: Context, errorBody: ResponseBody?): String =
        errorBody?.let { readErrorMessage(it) } ?: context.getString(R.string.something_wrong)

    /** Maps the marker codes that repositories report to readable text; other texts pass as they are. */
    fun getRightErrorMessage(message: String?): String {
        return when (message) {
            // Both null and empty give the generic text, as does the "response_just_error" marker.
            null, "" -> GENERIC_ERROR
            "response_error_no_message" -> "Error while getting data from server, please try again later"
            "response_null" -> "The server sent an empty answer, please try again later"
            "status_zero" -> "The server could not complete the request"
            "response_just_error" -> GENERIC_ERROR
            else -> message
        }
    }

    fun getCorrectUrlPrefix(httpsEnabled: Boolean): String =
        if (httpsEnabled) "https://" else "http://"

    /**
     * A failed read, a failed parse, a blank body or JSON that is not an object all give null, so
     * callers fall back to the generic text.
     */
    private fun readErrorMessage(errorBody: ResponseBody): String? {
        val text = try {
            errorBody.string()
        } catch (e: Exception) {
            return null
        }
        if (text.isBlank()) return null
        val json = try {
            JsonParser().parse(text)
        } catch (e: Exception) {
            return null
        }
        if (!json.isJsonObject) return null
        val obj = json.asJsonObject

        // Field errors are the most precise, so they come first.
        obj.get("errors")?.let { errors ->
            val joined = collectTexts(errors).joinToString("\n")
            // For {"message":"Invalid","errors":{"email":["Required","Too short"]}} the result is
            // "Required\nToo short". The message is used only when errors yield no text.
            if (joined.isNotEmpty()) return joined
        }
        // A message that is an object or an array is skipped, and "error" is tried next.
        obj.get("message")?.let { message ->
            if (message.isJsonPrimitive && message.asString.isNotEmpty()) return message.asString
        }
        obj.get("error")?.let { error ->
            val joined = collectTexts(error).joinToString("\n")
            if (joined.isNotEmpty()) return joined
        }
        return null
    }

    private fun collectTexts(element: JsonElement): List<String> = when {
        element.isJsonNull -> emptyList()
        // Numbers and booleans come out as their text (5 gives "5"); empty strings are dropped.
        element.isJsonPrimitive -> listOf(element.asString).filter { it.isNotEmpty() }
        element.isJsonArray -> element.asJsonArray.flatMap { collectTexts(it) }
        // Nested objects and arrays are flattened in order and their keys ignored:
        // {"a":["x"],"b":{"c":"y"}} gives x and y.
        element.isJsonObject -> element.asJsonObject.entrySet().flatMap { collectTexts(it.value) }
        else -> emptyList()
    }
}
