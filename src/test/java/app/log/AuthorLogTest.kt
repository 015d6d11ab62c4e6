/*
 * Sends stdout and stderr into one buffer and switches the default locale to German. It then
 * checks the exact text AuthorLog prints for debug, warning and trace lines, and that an exception
 * is still printed once logging is disabled. Every global it changes is restored in finally.
 */
package app.log

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.Locale

class AuthorLogTest {
    @Test
    fun linesGoThroughTheLoggerAndExceptionsEvenWhenDisabled() {
        val buffer = ByteArrayOutputStream()
        val out = System.out
        val err = System.err
        val locale = Locale.getDefault()
        System.setOut(PrintStream(buffer, true))
        System.setErr(PrintStream(buffer, true))
        // Under German formatting, %.1f would print 0.5 as "0,5". The expected "0.5" shows the
        // message is formatted without the default locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            AuthorLog.logDebug("sky", "ratio %.1f", 0.5)
            // A message with no arguments is printed as is, so the lone % is not read as a format
            // sign.
            AuthorLog.logWarning("sky", "100% clear")
            AuthorLog.logTrace("t", "x=%d", 3)
            AuthorLog.enabled = false
            AuthorLog.logDebug("sky", "hidden")
            // Disabling hides the debug line but not this exception, which must appear as the
            // fourth line with the E/ prefix.
            AuthorLog.logException(IllegalStateException("boom"))
        } finally {
            AuthorLog.enabled = true
            Locale.setDefault(locale)
            System.setOut(out)
            System.setErr(err)
        }
        val lines = buffer.toString().lines()
        assertEquals(
            listOf(
                "D/[AuthorLandscape.SkyEraser] [sky]: ratio 0.5",
                "D/[AuthorLandscape.SkyEraser] [sky]: 100% clear",
                "D/[AuthorLandscape.SkyEraser] [AuthorLandscape.SkyEraser]: [t]: x=3"
            ),
            lines.take(3)
        )
        assertTrue(lines[3], lines[3].startsWith("E/java.lang.IllegalStateException: boom"))
        assertTrue(lines.none { it.contains("hidden") })
    }
}
