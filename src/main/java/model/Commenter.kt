/*
 * Builds a commenter from a server reply object and formats it as readable text.
 */
package model

import kotlinx.serialization.json.JsonObject

/** A signed-in commenter, as the comments server knows them. */
class Commenter(val id: String, val name: String, val provider: String?) {
    override fun toString(): String = "$name (id=$id, provider=$provider)"

    companion object {
        @JvmStatic
        fun fromJson(json: JsonObject): Commenter? {
            // A reply without an id gives no commenter, and a missing name falls back to the id:
            // {"id":"7"} gives the name 7.
            val id = json.string("id") ?: return null
            return Commenter(id, json.string("name") ?: id, json.string("provider"))
        }
    }
}
