package water

import download.DownloadTask
import platform.PlatformInfo
import rs.core.RsError
import rs.core.file.File
import rs.core.task.Task
import scene.LandscapeContext
import yo.lib.mp.model.appdata.AppdataFileDownloadTask

/**
 * Stand-in for the audio player of the water's sound: it holds the decoded samples and the looping
 * flag; nothing is played.
 */
class WaterSound(val context: LandscapeContext, loadTask: LoadTask) {
    /**
     * Taken when constructed: before the load task is done, this is an empty array.
     */
    val samples: FloatArray = loadTask.getSamples()
    private var looping = false

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    /**
     * Decodes a sound file on a worker thread and finishes on the main thread. Stand-in decoder: the
     * file's bytes are read as 16-bit little-endian PCM.
     */
    class LoadTask(val context: LandscapeContext, val file: File) : Task() {
        private var samples = FloatArray(0)

        fun getSamples(): FloatArray = samples

        override fun doStart() {
            // Captured before the worker starts, so the result is posted back to the main thread.
            val thread = PlatformInfo.getMainThread()
            Thread {
                // Read and decode errors are caught here and become an error finish on the main
                // thread.
                val outcome = runCatching { decode(file.readBytes()) }
                thread.post {
                    // Skips the result when the task was cancelled while decoding.
                    if (isFinished) return@post
                    val decoded = outcome.getOrNull()
                    if (decoded == null) {
                        errorFinish(RsError("io", outcome.exceptionOrNull()?.message ?: "Can't read ${file.path}"))
                    } else {
                        samples = decoded
                        done()
                    }
                }
            }.apply { isDaemon = true }.start()
        }

        /**
         * Two bytes per sample; an odd trailing byte is dropped. The low byte is unsigned and the
         * high byte signed: 0x00,0x80 gives -32768, or -1.0.
         */
        private fun decode(bytes: ByteArray): FloatArray = FloatArray(bytes.size / 2) {
            val v = (bytes[2 * it].toInt() and 0xff) or (bytes[2 * it + 1].toInt() shl 8)
            v / 32768f
        }
    }

    companion object {
        const val PATH = "sound/water/waves_loop.ogg"

        fun createDownloadTask(): DownloadTask = DownloadTask(AppdataFileDownloadTask.urlOf(PATH))

        fun createLoadTask(context: LandscapeContext, file: File): LoadTask = LoadTask(context, file)
    }
}
