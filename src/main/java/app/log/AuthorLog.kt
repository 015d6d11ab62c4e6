/*
 * Tagged logging helpers that do nothing while enabled is false. When arguments are given, the
 * message is formatted with Locale.US, and the caller's tag is then put in brackets under a fixed
 * logger tag.
 */
package app.log

import util.Logger
import logging.LogBackend
import java.util.Locale

object AuthorLog {
    @JvmField
    var enabled: Boolean = true

    @JvmStatic
    fun logDebug(tag: String?, message: String, vararg args: Any?) {
        if (!enabled) return
        // With no arguments the message is used as given, so literal percent signs in it are never
        // interpreted.
        val content = if (args.isEmpty()) message else String.format(Locale.US, message, *args)
        Logger.logTagged("AuthorLandscape.SkyEraser", String.format("[%s]: %s", tag, content))
    }

    @JvmStatic
    fun logWarning(tag: String?, message: String, vararg args: Any?) {
        if (!enabled) return
        val content = if (args.isEmpty()) message else String.format(Locale.US, message, *args)
        LogBackend.log("AuthorLandscape.SkyEraser", String.format("[%s]: %s", tag, content))
    }

    @JvmStatic
    fun logException(e: Throwable?) {
        // Errors are logged whatever the value of enabled.
        LogBackend.logError(e)
    }

    @JvmStatic
    fun logTrace(tag: String?, message: String, vararg args: Any?) {
        if (!enabled) return
        val content = if (args.isEmpty()) message else String.format(Locale.US, message, *args)
        // The already formatted text goes to logDebug with no arguments, so it is not formatted
        // again but gains a second bracketed prefix.
        logDebug("AuthorLandscape.SkyEraser", String.format("[%s]: %s", tag, content))
    }
}
