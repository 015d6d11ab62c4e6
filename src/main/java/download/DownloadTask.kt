package download

import platform.PlatformInfo
import rs.core.RsError
import rs.core.task.Task
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URI

/**
 * Downloads [url] (a GET, or a POST of [body]) on a background thread and finishes on the main thread,
 * so listeners attached after start() still hear it. The response is kept in memory and in a file.
 */
open class DownloadTask @JvmOverloads constructor(
    val url: String,
    private val body: String? = null,
    private val targetFile: File? = null
) : Task() {
    private var requestHeaders: Map<String, String> = emptyMap()
    private var result: DownloadResult? = null

    fun setRequestHeaders(headers: Map<String, String>) {
        requestHeaders = headers
    }

    /**
     * Throws IllegalStateException until a response has come.
     */
    fun getResult(): DownloadResult = checkNotNull(result) { "No result: $url" }

    /** The response as text, or null before a response came. */
    fun getText(): String? = result?.bytes?.toString(Charsets.UTF_8)

    /** The response as JSON, or null when there is none or it is not JSON. */
    fun getJson(): JsonElement? = getText()?.let { runCatching { Json.parseToJsonElement(it) }.getOrNull() }

    fun getJsonObject(): JsonObject? = getJson() as? JsonObject

    override fun doStart() {
        // Taken here, before the background thread starts, so the outcome is posted back to that
        // thread.
        val thread = PlatformInfo.getMainThread()
        Thread {
            val outcome = runCatching { request() }
            thread.post {
                // If the task already finished meanwhile, the late outcome is dropped and result
                // is left unchanged.
                if (isFinished) return@post
                val r = outcome.getOrNull()
                // Kept even for an error status, so the body of a failed reply stays readable.
                result = r
                when {
                    r == null -> errorFinish(RsError("io", outcome.exceptionOrNull()?.message ?: "Download failed"))
                    // Any status outside 200..299, such as 304 or 404, ends in error.
                    r.status !in 200..299 -> errorFinish(RsError("http", "HTTP ${r.status}: $url"))
                    else -> done()
                }
            }
        }.apply { isDaemon = true }.start()
    }

    private fun request(): DownloadResult {
        val connection = URI(url).toURL().openConnection() as HttpURLConnection
        // A stalled connect or read fails after 10 s and is reported as an "io" error.
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        requestHeaders.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Default Content-Type is added only if the caller set none, compared ignoring case.
            if (!requestHeaders.keys.any { it.equals("Content-Type", true) }) {
                connection.setRequestProperty("Content-Type", "application/json")
            }
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        }
        val status = connection.responseCode
        // For status 400 and above the body comes from errorStream, which may be null; that gives
        // empty bytes.
        val stream = if (status < 400) connection.inputStream else connection.errorStream
        val bytes = stream?.use { it.readBytes() } ?: ByteArray(0)
        // A temporary file is deleted when the JVM exits; a given targetFile is kept.
        val file = targetFile ?: File.createTempFile("download", ".bin").apply { deleteOnExit() }
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        return DownloadResult(status, bytes, file.path)
    }
}

class DownloadResult(val status: Int, val bytes: ByteArray, private val path: String) {
    fun getPath(): String = path
}
