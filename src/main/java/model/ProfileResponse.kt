package model

import kotlinx.serialization.json.JsonObject

class ProfileResponse(private val success: Boolean, private val commenter: Commenter?) {
    fun isSuccess(): Boolean = success

    fun getCommenter(): Commenter? = commenter

    companion object {
        @JvmStatic
        fun fromJson(json: JsonObject): ProfileResponse =
            ProfileResponse(json.boolean("success"), (json["commenter"] as? JsonObject)?.let { Commenter.fromJson(it) })
    }
}
