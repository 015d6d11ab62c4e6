package app.grandpa

import ch.VillageLandscape
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import platform.PlatformInfo
import rs.lib.mp.gl.actor.Actor
import scene.LandscapeContext
import util.DebugFlags
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class GrandpaWellSceneTest {
    private val out = System.out

    @After
    fun restore() {
        System.setOut(out)
        DebugFlags.enabled = false
    }

    @Test
    fun wellSceneRunsThroughItsStatesToTheEnd() {
        val context = LandscapeContext()
        context.getSeasons().setCurrentSeasonId("summer")
        context.moment.setLocalHour(12f)
        context.weather().set(20f, "no", 2f)
        val view = VillageLandscape()
        view.init(context, null)
        val grandpa = view.world().add(Actor(context)).also { it.name = "grandpa" }
        view.start()
        val controller = VillageHorseController(grandpa)
        controller.start()

        val log = ByteArrayOutputStream()
        System.setOut(PrintStream(log, true))
        DebugFlags.enabled = true
        controller.playJumpAnimation()
        val scene = controller.getCurrentScript() as GrandpaWellScene
        var frames = 0
        while (scene.isRunning && frames++ < 20 * 60 * 60) {
            view.stage().ticker.advance(16)
            PlatformInfo.getMainThread().runPending()
        }
        System.setOut(out)

        assertFalse(scene.isRunning)
        assertEquals(5, scene.stateId())
        val states = Regex("===grandpa\\.setState\\((\\w+), (-?\\d+)\\)").findAll(log.toString())
            .map { "${it.groupValues[1]} ${it.groupValues[2]}" }.filter { !it.startsWith("DONE") }.toList()
        assertEquals(
            listOf(
                "SKEL_MAN 0", "SKIN_DEFAULT 0", "DOOR 0", "HOME_OUT 1", "WALK 2", "PATH 33", "TAKE_WATER 0",
                "WALK 33", "PATH 2", "DOOR 0", "HOME_IN 0", "FINISH 0",
            ),
            states,
        )
        // The walk to the well and back ends at the door, where the character went in.
        val door = view.world().pathGraph().getNode(2).getPosition()
        assertEquals(door.x, grandpa.worldX, 0.01f)
    }
}
