/*
 * Reads a profile reply, using JsonUtil.getBoolean with false as the default for success. A
 * commenter is present only when the reply holds a commenter object with an id.
 */
package model

import json.JsonUtil
import kotlinx.serialization.json.JsonObject

class ProfileResponse(private val success: Boolean, private val commenter: Commenter?) {
    fun isSuccess(): Boolean = success

    fun getCommenter(): Commenter? = commenter

    companion object {
        @JvmStatic
        fun fromJson(json: JsonObject): ProfileResponse =
            ProfileResponse(JsonUtil.getBoolean(json, "success", false), (json["commenter"] as? JsonObject)?.let { Commenter.fromJson(it) })
    }
}
