/*
 * Reads the token from a reply; a missing, non-plain or empty token becomes null.
 */
package model

import kotlinx.serialization.json.JsonObject

class TokenResponse(private val token: String?) {
    fun getToken(): String? = token

    companion object {
        @JvmStatic
        fun fromJson(json: JsonObject): TokenResponse = TokenResponse(json.string("token")?.ifEmpty { null })
    }
}
