package android.gpswox.com.gpswoxclientv3.models.tasks.responses

import com.google.gson.Gson
import com.google.gson.JsonPrimitive

/**
 * Turns a request object into the name -> value map sent as form fields or query parameters.
 * Names are the object's JSON names (@SerializedName); null fields are left out, primitives are
 * sent as their text and nested objects or lists as JSON.
 */
fun Any.wrap(): Map<String, String> {
    // Only objects work: a receiver that serializes to a primitive or an array throws here.
    val json = Gson().toJsonTree(this).asJsonObject
    val map = LinkedHashMap<String, String>()
    for ((key, value) in json.entrySet()) {
        if (value.isJsonNull) continue
        // asString strips the JSON quotes, so "abc" is sent as abc.
        map[key] = if (value is JsonPrimitive) value.asString else value.toString()
    }
    return map
}
