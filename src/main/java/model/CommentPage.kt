package model

import app.commenter.PageComment
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/** One page of a domain's comments: the page's root comments and their replies, in the server's order. */
class CommentPage(val pageComments: List<PageComment>?) {
    companion object {
        /**
         * pageComments is null when the key is missing or not an array. Entries that aren't
         * objects are dropped.
         */
        @JvmStatic
        fun fromJson(json: JsonObject): CommentPage =
            CommentPage((json["pageComments"] as? JsonArray)?.mapNotNull { (it as? JsonObject)?.let(PageComment::fromJson) })
    }
}
