/*
 * Signs a commenter in from a Huawei id token through three sequential requests, each started from
 * the finish listener of the previous one. A token request yields commenterToken. A callback
 * request then sends that token with the Huawei id token, and its reply is checked as an
 * ApiResponse. Finally a profile request with the commenter token yields commenter. A failed
 * download stops the chain silently, while a reply that cannot be parsed or lacks the expected
 * data ends the task through errorFinish.
 */
package app.commenter

import config.AppContext
import model.ApiResponse
import model.Commenter
import model.ProfileRequest
import model.ProfileResponse
import model.TokenResponse
import util.Logger
import download.CommentsDownloadTask
import download.TokenDownloadTask
import rs.core.RsError
import rs.core.task.Task
import kotlinx.serialization.json.JsonObject

/** Signs in using token from Huawei auth */
class SignInWithHuaweiTokenTask : Task {
    /** Huawei provided id token */
    private val huaweiIdToken: String

    /**
     * Set after the first step, so it can hold a value even when a later step fails; reading it
     * before then throws UninitializedPropertyAccessException.
     */
    lateinit var commenterToken: String

    /**
     * Assigned only at the end of the chain, after the profile reply reports success and contains
     * a commenter.
     */
    lateinit var commenter: Commenter


    constructor(huaweiIdToken: String)
            : super() {
        this.huaweiIdToken = huaweiIdToken
    }

    private fun downloadCommenterInfo() {
        Logger.info("SignInWithHuaweiToken", "downloadCommenterInfo: ...")

        // The profile is requested with the commenterToken from the first step, so this must run
        // only after handleCommenterTokenResult has set that field.
        val profileRequestText = ProfileRequest(commenterToken).toJson()
        val downloadTask = CommentsDownloadTask(
            AppContext.profileUrl(),
            profileRequestText
        )
        downloadTask.onFinishSignal.addListener { onCommenterInfoFinished(downloadTask) }
        downloadTask.setRequestHeaders(AppContext.requestHeaders())
        add(downloadTask)
    }

    private fun onCommenterInfoFinished(downloadTask: CommentsDownloadTask) {
        handleCommenterInfoResult(downloadTask)
    }

    private fun downloadCommenterToken() {
        Logger.info("SignInWithHuaweiToken", "downloadCommenterToken: ...")

        val downloadTask = TokenDownloadTask(
            AppContext.tokenUrl()
        )
        downloadTask.setRequestHeaders(AppContext.requestHeaders())
        downloadTask.onFinishSignal.addListener { onCommenterTokenFinished(downloadTask) }
        downloadTask.start()
        add(downloadTask, false, "successive")
    }

    private fun onCommenterTokenFinished(downloadTask: TokenDownloadTask) {
        handleCommenterTokenResult(downloadTask)
    }

    private fun handleCommenterInfoResult(downloadTask: CommentsDownloadTask) {
        val success = downloadTask.isSuccess
        Logger.info("SignInWithHuaweiToken", "handleDownloadCommenterInfoResult: $success")
        // A failed download returns without calling errorFinish, which leaves commenter unset.
        if (!success) return

        val json = downloadTask.getJson()
        if (json is JsonObject) {
            val profile = ProfileResponse.fromJson(json)
            val commenter = profile.getCommenter()
            // A reply that reports success without a commenter, and a commenter inside a failed
            // reply, both end the task with the same error.
            if (!profile.isSuccess() || commenter == null) {
                errorFinish(RsError("error", "Profile missing in response"))
                return
            }

            this.commenter = commenter
        } else {
            errorFinish(RsError("error", "Error getting profile"))
        }
    }

    private fun handleCommenterTokenResult(downloadTask: TokenDownloadTask) {
        val success = downloadTask.isSuccess
        Logger.info("SignInWithHuaweiToken", "handleDownloadCommenterTokenResult: $success")
        if (!success) return

        val json = downloadTask.getJson()
        if (json is JsonObject) {
            val tokenResponse = TokenResponse.fromJson(json)
            val commenterToken = tokenResponse.getToken()
            if (commenterToken == null) {
                errorFinish(RsError("error", "No token in response"))
                return
            }

            // Stored before the callback is sent, because sendHuaweiCallback reads it from this
            // field rather than taking it as an argument.
            this.commenterToken = commenterToken

            sendHuaweiCallback()
        } else {
            errorFinish(RsError("error", "Error getting token"))
        }
    }

    private fun handleSendHuaweiCallbackResult(callbackTask: TokenDownloadTask) {
        val success = callbackTask.isSuccess
        Logger.info("SignInWithHuaweiToken", "handleSendHuaweiCallbackResult: $success")
        if (!success) return

        // The callback body must be a JSON object; a null result here ends the task with an error
        // before ApiResponse parsing.
        val content = callbackTask.getJsonObject()
        if (content == null) {
            errorFinish(RsError("error", "Not json response"))
            return
        }

        val apiResponse = ApiResponse.fromJson(content)
        if (!apiResponse.isSuccess()) {
            val error = apiResponse.getError()
            // Uses the server's error text when present, and the generic message otherwise.
            errorFinish(RsError("error", error ?: "Error response"))
            return
        }

        downloadCommenterInfo()
    }

    private fun sendHuaweiCallback() {
        Logger.info("SignInWithHuaweiToken", "sendHuaweiCallback: ...")

        val request = AppContext.huaweiCallbackUrl(commenterToken, huaweiIdToken)
        val task = TokenDownloadTask(request)
        task.start()
        task.onFinishSignal.addListener { onSendHuaweiCallbackFinished(task) }
        add(task, false, "successive")
    }

    private fun onSendHuaweiCallbackFinished(task: TokenDownloadTask) {
        handleSendHuaweiCallbackResult(task)
    }

    override fun doInit() {
        super.doInit()

        // Only the first step starts here; each later step is launched from the previous request's
        // finish listener.
        downloadCommenterToken()
    }
}
