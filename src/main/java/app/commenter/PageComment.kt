package app.commenter

import kotlinx.serialization.json.JsonObject
import model.string

/** A comment on a page; [replies] are filled in by [CommentTreeTask]. */
class PageComment(val id: String, val parentId: String?, val author: String, val text: String) {
    val replies = mutableListOf<PageComment>()

    companion object {
        @JvmStatic
        fun fromJson(json: JsonObject): PageComment? {
            // A comment without an id gives null. A missing author or text becomes empty.
            val id = json.string("id") ?: return null
            return PageComment(id, json.string("parentId"), json.string("author") ?: "", json.string("text") ?: "")
        }
    }
}
