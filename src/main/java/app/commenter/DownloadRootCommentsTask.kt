/*
 * Fetches one page of comments for a landscape and turns it into a tree of root comments, using
 * two chained subtasks. doInit checks the paging arguments and starts a CommentsDownloadTask. That
 * task's finish listener parses the JSON into commentPage and, when the page holds comments, adds
 * a CommentTreeTask whose result is stored in rootComments. Both properties stay null until their
 * subtask's listener runs, so callers should read them only after this task finishes.
 */
package app.commenter

import config.AppContext
import model.CommentPage
import model.Commenter
import model.CommentsRequest
import util.DebugFlags
import util.Logger
import download.CommentsDownloadTask
import reporting.ErrorReporter
import rs.core.RsError
import rs.core.task.Task
import kotlinx.serialization.json.JsonObject
import sdk.SdkInitializer

/** Downloads root comments with signed in commenter info */
class DownloadRootCommentsTask : Task {
    var commenter: Commenter? = null
        private set

    /**
     * Set from the download's JSON object; it can be non-null while rootComments stays null, when
     * the page has no comments or the tree task fails.
     */
    var commentPage: CommentPage? = null
        private set

    /**
     * Taken from the tree task only when that task reports success; a failed tree task leaves this
     * null without an error finish from this class.
     */
    var rootComments: List<PageComment>? = null
        private set

    /**
     * Sent as the sort value of every request; the shown code never reassigns it.
     */
    private var sortOrder = "newest"

    /** Commenter token */
    private val commenterToken: String

    /** Landscape id */
    private val shortLandscapeId: String

    /** Page to request */
    private val pageNumber: Int

    /** Comments per page */
    private val pageSize: Int


    constructor(commenterToken: String, shortLandscapeId: String, pageNumber: Int, pageSize: Int)
        : super() {
        this.commenterToken = commenterToken
        this.shortLandscapeId = shortLandscapeId
        this.pageNumber = pageNumber
        this.pageSize = pageSize
    }

    private fun buildCommentTree(commentPage: CommentPage) {
        Logger.debug("DownloadRootCommentsTask", "buildCommentTree: ...")
        // The tree task receives this task as its second argument, and its finish listener is
        // registered before add so that its result is picked up when it completes.
        val task = CommentTreeTask(commentPage, this)
        task.onFinishSignal.addListener { onCommentTreeFinished(task) }
        add(task)
    }

    private fun onCommentTreeFinished(task: CommentTreeTask) {
        if (task.isSuccess) {
            Logger.debug("DownloadRootCommentsTask", "buildCommentTree: root comment count ${task.rootComments.size}")
            rootComments = task.rootComments
        }
    }

    private fun downloadRootComments() {
        Logger.debug("DownloadRootCommentsTask", "downloadRootComments: ...")

        // Every request field comes from the constructor except two: the domain, which AppContext
        // resolves from the landscape id, and the fixed sort order.
        val request = CommentsRequest()
        request.setCommenterToken(commenterToken)
        request.setDomain(AppContext.domainFor(shortLandscapeId))
        request.setPage(pageNumber)
        request.setPageSize(pageSize)
        request.setSort(sortOrder)

        val downloadAllRootCommentsTask = CommentsDownloadTask(
            AppContext.commentListUrl(),
            request.build()
        )
        downloadAllRootCommentsTask.setRequestHeaders(AppContext.requestHeaders())
        downloadAllRootCommentsTask.onFinishSignal.addListener { onRootCommentsFinished(downloadAllRootCommentsTask) }
        add(downloadAllRootCommentsTask)
    }

    private fun onRootCommentsFinished(downloadAllRootCommentsTask: CommentsDownloadTask) {
        handleDownloadRootComments(downloadAllRootCommentsTask)
    }

    /**
     * A failed download just returns, but a successful one whose body is not a JSON object ends
     * this task with an error.
     */
    private fun handleDownloadRootComments(downloadAllRootCommentsTask: CommentsDownloadTask) {
        Logger.debug("DownloadRootCommentsTask", "handleDownloadRootComments")
        val success = downloadAllRootCommentsTask.isSuccess
        Logger.info("DownloadRootCommentsTask", "handleDownloadCommenterInfoResult: $success")
        // On failure nothing is stored, and neither commentPage nor rootComments is set.
        if (!success) return

        val json = downloadAllRootCommentsTask.getJson()
        if (json is JsonObject) {
            commentPage = CommentPage.fromJson(json)
            // A missing or empty comment list stops here: commentPage is kept, but rootComments
            // stays null and no tree task is added.
            if (commentPage!!.pageComments.isNullOrEmpty()) return

            buildCommentTree(commentPage!!)
        } else {
            errorFinish(RsError("error", "Error getting comments"))
        }
    }

    override fun doInit() {
        super.doInit()

        // The SDK is made ready before any request is built.
        SdkInitializer.ensureInitialized()

        Logger.debug("DownloadRootCommentsTask", "doInit: lid=$shortLandscapeId")

        // For example, pageNumber -1 in a non-debug build is reported to ErrorReporter and the
        // download still runs with page -1. In a debug build the IllegalStateException stops
        // doInit before any request is sent.
        if (pageNumber < 0) {
            val message = "Negative page number - $pageNumber"
            if (DebugFlags.isDebug) throw IllegalStateException(message)

            ErrorReporter.report(IllegalArgumentException(message))
        }

        if (pageSize < 0) {
            val message = "Negative page size - $pageSize"
            if (DebugFlags.isDebug) throw IllegalStateException(message)

            ErrorReporter.report(IllegalArgumentException(message))
        }

        downloadRootComments()
    }
}
