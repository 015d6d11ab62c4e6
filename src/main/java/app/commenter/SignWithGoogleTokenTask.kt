/*
 * Signs a commenter in from a Google access token through three sequential requests, each launched
 * from the previous one's finish listener. A token request yields commenterToken. A callback built
 * by CallbackRequests then passes that token with the access token, and a profile request with the
 * commenter token yields commenter. Unlike the token and profile replies, the callback reply is
 * judged only by its task's success flag. A failed download stops the chain without an error
 * finish, while an unparseable or incomplete token or profile reply ends the task through
 * errorFinish.
 */
package app.commenter

import config.AppContext
import model.Commenter
import model.ProfileRequest
import model.ProfileResponse
import model.TokenResponse
import util.Logger
import download.CommentsDownloadTask
import download.TokenDownloadTask
import http.CallbackRequests
import http.SendCallbackTask
import rs.core.RsError
import rs.core.task.Task
import kotlinx.serialization.json.JsonObject
import sdk.SdkInitializer

/** Signs in using token from Google auth */
class SignWithGoogleTokenTask : Task {
    /** Google provided access token */
    private val accessToken: String

    /**
     * Set once the token reply is parsed, before the callback runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var commenterToken: String

    /**
     * Set only after the callback succeeded and the profile reply reports success with a
     * commenter.
     */
    lateinit var commenter: Commenter


    constructor(accessToken: String)
            : super() {
        this.accessToken = accessToken
    }

    /**
     * Registered as a finish listener in doInit, so it logs the overall outcome once this task
     * finishes.
     */
    private fun onSignInFinished() {
        Logger.info("SignWithGoogleTokenTask", "onFinish: $isSuccess")
    }

    private fun downloadCommenterInfo() {
        Logger.info("SignWithGoogleTokenTask", "downloadCommenterInfo: ...")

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
        Logger.info("SignWithGoogleTokenTask", "downloadCommenterToken: ...")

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
        Logger.info("SignWithGoogleTokenTask", "handleDownloadCommenterInfoResult: $success")
        // As in the other handlers, a failed download returns here without calling errorFinish.
        if (!success) return

        val json = downloadTask.getJson()
        if (json is JsonObject) {
            val profile = ProfileResponse.fromJson(json)
            val commenter = profile.getCommenter()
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
        Logger.info("SignWithGoogleTokenTask", "handleDownloadCommenterTokenResult: $success")
        if (!success) return

        val json = downloadTask.getJson()
        if (json is JsonObject) {
            val tokenResponse = TokenResponse.fromJson(json)
            val commenterToken = tokenResponse.getToken()
            if (commenterToken == null) {
                errorFinish(RsError("error", "No token in response"))
                return
            }

            this.commenterToken = commenterToken

            // Both tokens are passed as arguments here, whereas downloadCommenterInfo reads
            // commenterToken from the field.
            sendGoogleCallback(commenterToken, accessToken)
        } else {
            errorFinish(RsError("error", "Error getting token"))
        }
    }

    private fun handleSendGoogleCallbackResult(callbackTask: SendCallbackTask) {
        val success = callbackTask.isSuccess
        Logger.info("SignWithGoogleTokenTask", "handleSendGoogleCallbackResult: $success")
        // Only the task's success flag decides whether the chain continues; the response body is
        // never inspected.
        if (!success) return

        downloadCommenterInfo()
    }

    private fun sendGoogleCallback(commenterToken: String, accessToken: String) {
        Logger.info("SignWithGoogleTokenTask", "sendGoogleCallback: ...")

        val request = AppContext.googleCallbackUrl(commenterToken, accessToken)
        val task = CallbackRequests.create(request)
        task.start()
        task.onFinishSignal.addListener { onSendGoogleCallbackFinished(task) }
        add(task, false, "successive")
    }

    private fun onSendGoogleCallbackFinished(task: SendCallbackTask) {
        handleSendGoogleCallbackResult(task)
    }

    override fun doInit() {
        super.doInit()

        // The SDK is initialised before the first request is created.
        SdkInitializer.ensureInitialized()

        downloadCommenterToken()

        // Added after the token download is set up; it fires when this task itself finishes,
        // whichever step ended it.
        onFinishSignal.addListener { onSignInFinished() }
    }
}
