package yo.lib.mp.model.appdata

import download.DownloadTask
import platform.PlatformInfo
import rs.core.file.File
import rs.core.task.TaskEvent
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.io.File as JavaFile

/**
 * Downloads [path] from the app-data host into the local cache, unless the cached copy is younger than
 * [maxAgeMs] milliseconds. After success [resultFile] is the cached file.
 * Settings: the host's address is `appdata.host` (system property) or APPDATA_HOST (environment),
 * default [DEFAULT_HOST]; the cache folder is `appdata.cacheDir` or APPDATA_CACHE_DIR, default
 * appdata-cache in the temporary folder.
 */
class AppdataFileDownloadTask(path: String, private val maxAgeMs: Long) :
    DownloadTask(urlOf(path), null, JavaFile(cacheFile(path).path + ".part")) {
    var resultFile: File? = null
        private set
    /**
     * Resolved at construction, so later changes to the cache settings don't move it.
     */
    private val cacheFile = cacheFile(path)
    private var fromNetwork = false

    init {
        name = "AppdataFileDownloadTask($path)"
    }

    override fun doStart() {
        // A cached file modified less than maxAgeMs ago skips the network. With maxAgeMs 0, no
        // file dated now or earlier counts as fresh.
        if (cacheFile.isFile && PlatformInfo.timeMillis() - cacheFile.lastModified() < maxAgeMs) {
            // done() runs on a later turn, not inside doStart. A cancel in between wins.
            PlatformInfo.getMainThread().post { if (!isFinished) done() }
            return
        }
        fromNetwork = true
        super.doStart()
    }

    override fun doFinish(e: TaskEvent) {
        // On failure or cancel, resultFile stays null.
        if (!isSuccess) return
        if (fromNetwork) {
            // The download lands in the .part file and replaces the cached copy only after
            // success, so a failed download keeps the old copy.
            Files.move(JavaFile(cacheFile.path + ".part").toPath(), cacheFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
        resultFile = File(cacheFile.path)
    }

    companion object {
        const val DEFAULT_HOST = "http://localhost:8471"

        private fun setting(property: String, env: String): String? =
            System.getProperty(property) ?: System.getenv(env)

        fun host(): String = setting("appdata.host", "APPDATA_HOST") ?: DEFAULT_HOST

        fun urlOf(path: String): String = host().trimEnd('/') + "/" + path

        private fun cacheFile(path: String): JavaFile {
            val dir = setting("appdata.cacheDir", "APPDATA_CACHE_DIR")
                ?: JavaFile(System.getProperty("java.io.tmpdir"), "appdata-cache").path
            return JavaFile(dir, path)
        }
    }
}
