package logging

import java.io.PrintStream

/** The low-level log sink: one line per call, on standard output (errors on standard error). */
object LogBackend {
    /**
     * JvmStatic lets Java call LogBackend.log directly.
     */
    @JvmStatic
    fun log(tag: String, message: String) = write(System.out, "D", "[$tag] $message")

    @JvmStatic
    fun log(message: String) = write(System.out, "D", message)

    @JvmStatic
    fun w(message: String) = write(System.out, "W", message)

    @JvmStatic
    fun e(message: String) = write(System.err, "E", message)

    /**
     * A null throwable still writes one line.
     */
    @JvmStatic
    fun logError(e: Throwable?) = write(System.err, "E", e?.stackTraceToString() ?: "null exception")

    private fun write(out: PrintStream, level: String, message: String) {
        // Lines look like "D/[tag] message" or "E/message".
        out.println("$level/$message")
    }
}
