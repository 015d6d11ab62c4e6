/*
 * Wraps a commenter token into the JSON body {"token": ...} of a profile request.
 */
package model

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ProfileRequest(private val token: String) {
    fun toJson(): String = buildJsonObject { put("token", token) }.toString()
}
