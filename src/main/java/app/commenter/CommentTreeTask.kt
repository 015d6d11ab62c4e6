package app.commenter

import model.CommentPage
import rs.core.RsError
import rs.core.task.Task
import util.Logger

/**
 * Builds the comment tree of [commentPage] for [owner]: the root comments in page order, each reply
 * under its parent. A reply whose parent is not on the page ends the task with an error.
 */
class CommentTreeTask(private val commentPage: CommentPage, private val owner: Task) : Task() {
    var rootComments: List<PageComment> = emptyList()
        private set

    override fun doStart() {
        // A page with no comments finishes with no roots.
        val comments = commentPage.pageComments.orEmpty()
        // Built before the walk so a reply may come before its parent on the page; with duplicate
        // ids the last one wins.
        val byId = comments.associateBy { it.id }
        val roots = mutableListOf<PageComment>()
        for (comment in comments) {
            val parentId = comment.parentId
            if (parentId == null) {
                roots.add(comment)
                continue
            }
            val parent = byId[parentId]
            if (parent == null) {
                // Stops at the first orphan reply, so rootComments stays empty and the roots found
                // so far are dropped.
                errorFinish(RsError("error", "Parent $parentId of comment ${comment.id} is not on the page"))
                return
            }
            parent.replies.add(comment)
        }
        Logger.debug("CommentTreeTask", "$owner: ${roots.size} root comments of ${comments.size}")
        rootComments = roots
        done()
    }
}
