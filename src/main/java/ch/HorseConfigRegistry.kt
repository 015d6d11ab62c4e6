/*
 * Parses the scene-config resource into a map from each top-level key to a HorseConfig.
 * loadConfigs rereads and reparses the resource on every call.
 */
package ch

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The configs of the grandpa scenes by scene key, from ch/horse_configs.json. */
object HorseConfigRegistry {
    private const val PATH = "/ch/horse_configs.json"

    fun loadConfigs(): Map<String, HorseConfig> {
        // The leading slash resolves from the classpath root. A missing resource throws
        // IllegalStateException.
        val text = checkNotNull(HorseConfigRegistry::class.java.getResourceAsStream(PATH)) { "Missing $PATH" }
            .bufferedReader().use { it.readText() }
        return Json.parseToJsonElement(text).jsonObject.mapValues { (_, value) -> parse(value.jsonObject) }
    }

    private fun parse(json: JsonObject): HorseConfig {
        // Every key is required: getValue throws when a key is absent, and the element casts throw
        // on a wrong type.
        fun strings(key: String) = json.getValue(key).jsonArray.map { it.jsonPrimitive.content }.toSet()
        fun range(key: String): JsonArray = json.getValue(key).jsonArray
        // Only the first two elements are read, so [-5, 10] gives min -5 and max 10; a shorter
        // array throws.
        fun floatRange(key: String) = HorseConfig.Range(range(key)[0].jsonPrimitive.float, range(key)[1].jsonPrimitive.float)
        fun flag(key: String) = json.getValue(key).jsonPrimitive.boolean
        // hours includes both ends, so [6, 20] admits 6 through 20. The feelsLike key fills
        // mainTemperatureRange.
        return HorseConfig(
            seasons = strings("seasons"),
            hours = range("hours")[0].jsonPrimitive.int..range("hours")[1].jsonPrimitive.int,
            temperatureRange = floatRange("temperature"),
            mainTemperatureRange = floatRange("feelsLike"),
            precipitationModes = strings("precipitation"),
            allowsTired = flag("allowsTired"),
            allowsStrongWind = flag("allowsStrongWind"),
            allowsFog = flag("allowsFog"),
        )
    }
}
