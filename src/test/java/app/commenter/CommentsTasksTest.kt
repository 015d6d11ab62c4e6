/*
 * Tests the comment sign-in and root-comment download tasks against a local CommentsServer,
 * started once for the class. Each task is started and driven by pumping the main thread until it
 * finishes. Then its success flag, error and results are checked.
 */
package app.commenter

import commentsserver.CommentsServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import platform.PlatformInfo
import rs.core.task.Task
import util.DebugFlags

class CommentsTasksTest {
    companion object {
        private lateinit var server: CommentsServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 lets the server take a free port; the property then points the tasks at that
            // port.
            server = CommentsServer(0).start()
            System.setProperty("comments.server", "http://localhost:${server.port}")
            val d = "landscapes/t"
            // Adds three roots in the order first, second, third, then a reply to first and a
            // reply to that reply. The paging test relies on this shape.
            val first = server.addComment(d, null, "a", "first", 1)
            server.addComment(d, null, "b", "second", 2)
            server.addComment(d, null, "c", "third", 3)
            val reply = server.addComment(d, first, "d", "reply", 4)
            server.addComment(d, reply, "e", "reply to reply", 5)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("comments.server")
        }
    }

    /**
     * Fails the test if runUntil returns false, meaning the main thread stopped pumping before the
     * task finished.
     */
    private fun <T : Task> run(task: T): T {
        task.start()
        assertTrue(PlatformInfo.getMainThread().runUntil { task.isFinished })
        return task
    }

    @Test
    fun googleSignIn() {
        val task = run(SignWithGoogleTokenTask("google-token"))
        assertTrue(task.isSuccess)
        assertEquals("google", task.commenter.provider)

        val refused = run(SignWithGoogleTokenTask(""))
        assertFalse(refused.isSuccess)
        // A refused sign-in leaves commenter unset, so reading it throws.
        assertThrows(UninitializedPropertyAccessException::class.java) { refused.commenter }
    }

    @Test
    fun huaweiSignIn() {
        val task = run(SignInWithHuaweiTokenTask("huawei-token"))
        assertTrue(task.isSuccess)
        assertEquals("huawei", task.commenter.provider)

        val refused = run(SignInWithHuaweiTokenTask(""))
        assertFalse(refused.isSuccess)
        assertEquals("Sign-in refused by huawei: empty token", refused.error.message)
        assertThrows(UninitializedPropertyAccessException::class.java) { refused.commenter }
    }

    @Test
    fun failedTokenDownloadFailsSignIn() {
        // No server is expected to listen at this address, so the token request fails. The finally
        // block restores the test server for the other tests.
        System.setProperty("comments.server", "http://localhost:1")
        try {
            val task = run(SignInWithHuaweiTokenTask("huawei-token"))
            assertFalse(task.isSuccess)
            assertThrows(UninitializedPropertyAccessException::class.java) { task.commenter }
        } finally {
            System.setProperty("comments.server", "http://localhost:${server.port}")
        }
    }

    @Test
    fun downloadRootCommentsPagesNewestFirstWithReplies() {
        val token = run(SignInWithHuaweiTokenTask("huawei-token")).commenterToken
        // Page 0 of size 2 holds the two newest roots; page 1 holds the remaining root with its
        // nested replies.
        val first = run(DownloadRootCommentsTask(token, "t", 0, 2))
        assertEquals(listOf("third", "second"), first.rootComments!!.map { it.text })

        val second = run(DownloadRootCommentsTask(token, "t", 1, 2)).rootComments!!
        assertEquals(listOf("first"), second.map { it.text })
        assertEquals("reply to reply", second[0].replies.single().replies.single().text)

        // A landscape with no comments still succeeds: the page is empty and rootComments stays
        // null.
        val empty = run(DownloadRootCommentsTask(token, "none", 0, 2))
        assertTrue(empty.isSuccess)
        assertTrue(empty.commentPage!!.pageComments!!.isEmpty())
        assertNull(empty.rootComments)
    }

    @Test
    fun negativePage() {
        // In debug builds the task checks the page number itself and throws from start.
        DebugFlags.enabled = true
        try {
            assertThrows(IllegalStateException::class.java) { DownloadRootCommentsTask("x", "t", -1, 2).start() }
        } finally {
            DebugFlags.enabled = false
        }
        // Outside debug builds the request still goes out, and the server refuses it.
        val task = run(DownloadRootCommentsTask("x", "t", -1, 2))
        assertFalse(task.isSuccess)
        assertNull(task.rootComments)
    }
}
