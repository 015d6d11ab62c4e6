package json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/** Reads and writes settings in JSON objects (values may be booleans or strings like "true"). */
object JsonUtil {
    /**
     * Accepts JSON booleans and the strings "true" or "false". A null object, a missing key or any
     * other value gives default.
     */
    fun getBoolean(json: JsonObject?, key: String, default: Boolean): Boolean =
        (json?.get(key) as? JsonPrimitive)?.booleanOrNull ?: default

    /** A copy of [json] to edit, then wrap in a new JsonObject. */
    fun toMutableMap(json: JsonObject?): MutableMap<String, JsonElement> = json?.toMutableMap() ?: mutableMapOf()

    /**
     * Replaces any value already under key. Wrap the map in a new JsonObject to use it.
     */
    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean) {
        map[key] = JsonPrimitive(value)
    }

    fun putLong(map: MutableMap<String, JsonElement>, key: String, value: Long) {
        map[key] = JsonPrimitive(value)
    }
}
