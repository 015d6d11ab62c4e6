package model

import json.JsonUtil
import kotlinx.serialization.json.JsonObject

/** The comments server's reply: success, or an error text. */
class ApiResponse(private val success: Boolean, private val error: String?) {
    fun isSuccess(): Boolean = success

    fun getError(): String? = error

    companion object {
        /**
         * A missing or non-boolean success counts as failure. error is null when absent.
         */
        @JvmStatic
        fun fromJson(json: JsonObject): ApiResponse = ApiResponse(JsonUtil.getBoolean(json, "success", false), json.string("error"))
    }
}
