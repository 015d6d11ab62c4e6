/*
 * Parses the description text into a JSON object once, at construction, and builds a LandscapeInfo
 * from its fields. A missing id throws; the other fields become null when absent.
 */
package yo.lib.mp.model.landscape

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A built-in landscape's description, written in lenient JSON (unquoted keys, numbers as strings,
 * line breaks inside strings).
 */
class NativeLandscapeDescription(text: String) {
    private val json: JsonObject = LENIENT.parseToJsonElement(text).jsonObject

    fun createInfo(): LandscapeInfo = LandscapeInfo(
        id = string("id")!!,
        name = string("name"),
        width = int("width"),
        height = int("height"),
        horizonLevel = int("horizonLevel")
    )

    private fun string(key: String): String? = json[key]?.jsonPrimitive?.content

    /**
     * Takes a JSON number or a numeric string: 600 and "600" both give 600, while "wide" gives
     * null.
     */
    private fun int(key: String): Int? = json[key]?.jsonPrimitive?.let { it.intOrNull ?: it.content.toIntOrNull() }

    private companion object {
        val LENIENT = Json { isLenient = true }
    }
}
