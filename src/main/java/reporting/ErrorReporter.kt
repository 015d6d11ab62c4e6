package reporting

import logging.LogBackend

/** Reports errors that are not thrown on; here they go to the error log. */
object ErrorReporter {
    /**
     * The error is only logged, never rethrown.
     */
    @JvmStatic
    fun report(e: Throwable) = LogBackend.logError(e)
}
