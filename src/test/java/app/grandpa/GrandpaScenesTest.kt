package app.grandpa

import ch.HorseConfigRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.Parameterized
import util.DebugFlags
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Runs every scene through the controller call that starts it, on a context its config allows, to its end. */
@RunWith(Parameterized::class)
class GrandpaScenesTest(private val key: String) {

    @Test
    fun sceneRunsToItsEnd() {
        val config = HorseConfigRegistry.loadConfigs().getValue(key)
        val hours = config.hours()
        // The midpoint of the config's temperature range, so the config accepts it.
        val temperature = (config.temperatureRange().min() + config.temperatureRange().max()) / 2
        val lines = printedStates {
            // The middle hour of the config's hours, e.g. 6..20 gives 13, with the first allowed
            // season and precipitation, or "no".
            val grandpa = GrandpaMain.create(
                config.seasons().first(), ((hours.first + hours.last) / 2).toFloat(), temperature,
                config.precipitationModes().firstOrNull() ?: "no", 0f,
            )
            val scene = checkNotNull(GrandpaMain.run(grandpa, key, 900))
            assertEquals(key, scene.configKey())
            if (key == "grandpa_single_animation") {
                // It loops its clip until the controller runs something else.
                assertTrue(scene.isRunning)
                grandpa.controller.playWalkAroundScene()
                assertTrue(scene.isCancelled)
                return@printedStates
            }
            assertTrue("$key did not finish", scene.isFinished)
        }
        if (key == "grandpa_single_animation") return
        // Sledding and skiing print no states of their own.
        if (lines.isNotEmpty()) {
            // Each printed run starts in a SKEL_ state and ends in FINISH.
            assertTrue(lines.first(), lines.first().contains(".setState(SKEL_"))
            assertTrue(lines.last(), lines.last().contains(".setState(FINISH"))
        }
    }

    companion object {
        @JvmStatic
        @Parameterized.Parameters(name = "{0}")
        fun keys() = GrandpaMain.scenes.keys.toList()

        /** The `===...setState(...)` lines printed while [block] runs with debug logging on. */
        fun printedStates(block: () -> Unit): List<String> {
            val out = System.out
            val buffer = ByteArrayOutputStream()
            System.setOut(PrintStream(buffer, true))
            // With debug logging on, the state lines are printed and captured.
            DebugFlags.enabled = true
            try {
                block()
            } finally {
                // Restored in finally, so a failing scene doesn't leave stdout captured or debug
                // logging on for later tests.
                System.setOut(out)
                DebugFlags.enabled = false
            }
            // Only lines holding both === and .setState( are kept; other output is dropped.
            return buffer.toString().lines().filter { it.contains("===") && it.contains(".setState(") }
        }
    }
}
