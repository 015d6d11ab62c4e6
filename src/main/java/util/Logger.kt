package util

import logging.LogBackend

/** The app's logger; every call form the files use writes one line through [LogBackend]. */
object Logger {
    /**
     * The untagged forms i, info and log all write the same line; only warn uses the backend's
     * warning call.
     */
    @JvmStatic
    fun i(message: String) = LogBackend.log(message)

    @JvmStatic
    fun info(message: String) = LogBackend.log(message)

    @JvmStatic
    fun info(tag: String, message: String) = LogBackend.log(tag, message)

    @JvmStatic
    fun debug(tag: String, message: String) = LogBackend.log(tag, message)

    @JvmStatic
    fun log(message: String) = LogBackend.log(message)

    @JvmStatic
    fun logTagged(tag: String, message: String) = LogBackend.log(tag, message)

    @JvmStatic
    fun warn(message: String) = LogBackend.w(message)
}
