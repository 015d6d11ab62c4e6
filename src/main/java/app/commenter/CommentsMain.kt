package app.commenter

import platform.PlatformInfo
import rs.core.task.Task
import kotlin.system.exitProcess

/**
 * Signs in with Google, then with Huawei, and downloads the root comments of a landscape page from the
 * comments server, printing the commenter and the comment tree.
 * Usage: CommentsMain [server address] [Google access token] [Huawei id token] [landscape id] [page] [page size]
 */
object CommentsMain {
    @JvmStatic
    fun main(args: Array<String>) {
        args.getOrNull(0)?.let { System.setProperty("comments.server", it) }
        val google = run(SignWithGoogleTokenTask(args.getOrNull(1) ?: "google-access-token"))
        println("Google commenter: ${google.commenter}")
        val huawei = run(SignInWithHuaweiTokenTask(args.getOrNull(2) ?: "huawei-id-token"))
        println("Huawei commenter: ${huawei.commenter}")
        val landscapeId = args.getOrNull(3) ?: "village"
        // Uses the Huawei token, so the Google sign-in only checks and prints its commenter.
        val comments = run(DownloadRootCommentsTask(huawei.commenterToken, landscapeId,
            args.getOrNull(4)?.toInt() ?: 0, args.getOrNull(5)?.toInt() ?: 10))
        println("Root comments of $landscapeId: ${comments.rootComments?.size ?: 0}")
        comments.rootComments?.forEach { print(it, 1) }
    }

    private fun <T : Task> run(task: T): T {
        task.start()
        // Pumps the main thread until the task finishes, and blocks for good if it never does.
        PlatformInfo.getMainThread().runUntil { task.isFinished }
        if (!task.isSuccess) {
            // A failed task ends the process with exit code 1, so later steps never run.
            println("${task.javaClass.simpleName} failed: ${task.error?.message ?: "not finished"}")
            exitProcess(1)
        }
        return task
    }

    private fun print(comment: PageComment, depth: Int) {
        // Two spaces per level; roots print at depth 1.
        println("${"  ".repeat(depth)}- ${comment.author}: ${comment.text}")
        comment.replies.forEach { print(it, depth + 1) }
    }
}
