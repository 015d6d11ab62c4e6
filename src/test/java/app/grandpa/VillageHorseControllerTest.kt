/*
 * Builds a village world with GrandpaMain.create(season, hour, temperature, precipitation, wind)
 * and drives it with tickWhile. Each test watches which script the controller runs through
 * getCurrentScript. Scene choices are checked against the season, hour and temperature ranges that
 * HorseConfigRegistry gives for each scene key. Some tests also capture the printed state lines
 * through GrandpaScenesTest.printedStates, so they can see which states a scene passed through.
 */
package app.grandpa

import app.grandpa.GrandpaScenesTest.Companion.printedStates
import ch.HorseConfigRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import math.Vector2
import s7.WaitScript
import kotlin.math.hypot

class VillageHorseControllerTest {
    /**
     * Keyed by scene key. getValue throws if a started scene has no config, which also fails the
     * test.
     */
    private val configs = HorseConfigRegistry.loadConfigs()

    @Test
    fun loopStartsOnlyFittingScenesAndWaitsBetween() {
        val grandpa = GrandpaMain.create("summer", 12f, 25f, "no", 0f)
        // The scripts the controller runs in turn: scene keys, and "wait" for its waits.
        val runs = mutableListOf<String>()
        // Compared by identity, so a newly started script is recorded even when it equals the one
        // before. Null gaps are not recorded, but they do reset the comparison.
        var last: Any? = null
        grandpa.tickWhile(20 * 60) {
            val script = grandpa.controller.getCurrentScript()
            // Every script that is not a WaitScript is cast to ActorScript to read its key; any
            // other script type would fail the cast.
            if (script !== last && script != null) runs.add(if (script is WaitScript) "wait" else (script as ActorScript).configKey())
            last = script
            true
        }
        val started = runs.filter { it != "wait" }
        // Needs at least two scenes, and every pair of neighbours must include a wait. For
        // example, [a, wait, b] passes while [a, b, wait] fails.
        assertTrue(runs.toString(), started.size >= 2 && runs.zipWithNext().none { (a, b) -> a != "wait" && b != "wait" })
        for (key in started) {
            val config = configs.getValue(key)
            // Hours are checked as an int range, and the temperature as a closed float range, so
            // 25 passes when it equals the min or the max.
            assertTrue(key, "summer" in config.seasons() && 12 in config.hours() && 25f in config.temperatureRange().min()..config.temperatureRange().max())
        }
    }

    @Test
    fun pausedControllerOnlyWaits() {
        val grandpa = GrandpaMain.create("summer", 12f, 25f, "no", 0f)
        // The pause is set while the first action may already be running.
        grandpa.controller.setPaused(true)
        // The action started before the pause runs to its end.
        grandpa.tickWhile(900) { grandpa.controller.getCurrentScript() is ActorScript }
        // The second phase asserts on every tick and returns true, so it only ends when its tick
        // limit runs out.
        grandpa.tickWhile(5 * 60) {
            assertFalse(grandpa.controller.getCurrentScript() is ActorScript)
            true
        }
    }

    @Test
    fun configRefusesSeasonWeatherAndTiredness() {
        val summer = GrandpaMain.create("summer", 12f, 25f, "no", 0f)
        // Each run call returns a pair whose first value is the status; the lambda is the
        // completion callback and does nothing here.
        assertEquals(VillageHorseController.ActionStatus.FAILED, summer.controller.runStrollAction(0) {}.first)
        val rain = GrandpaMain.create("summer", 12f, 20f, "rain", 0f)
        assertEquals(VillageHorseController.ActionStatus.FAILED, rain.controller.runActionOnActor(rain.world.partnerActor(), 0) {}.first)
        // At 20:00 and feeling 30 degrees the grandpa is tired, and playing with the dog needs a fresh grandpa.
        val tired = GrandpaMain.create("summer", 20f, 30f, "no", 0f)
        // The same actor action as in the rain case, refused here on hour and temperature alone
        // with no rain.
        assertEquals(VillageHorseController.ActionStatus.FAILED, tired.controller.runActionOnActor(tired.world.partnerActor(), 0) {}.first)
    }

    @Test
    fun chickensAtNode25AreFedFromTheDoor() {
        val grandpa = GrandpaMain.create("summer", 12f, 22f, "no", 0f)
        // The flock's action at node 25 is started first, so the controller's next choice has to
        // deal with it.
        grandpa.world.flock().startAction(25)
        var script: Any? = null
        // Keeps asking for the next action until one of the two chicken-feeding scripts comes up.
        // The assert then requires the door version.
        while (script !is SingleActionScene && script !is BenchFeedChicken) {
            grandpa.controller.tryStartNextAction()
            script = grandpa.controller.getCurrentScript()
        }
        assertTrue(script is SingleActionScene)
    }

    @Test
    fun grumpyHungryGrandpaGoesOutWithAGun() {
        val lines = printedStates {
            // Rain, strong wind and far from the season's pleasant temperature: a grumpy grandpa.
            val grandpa = GrandpaMain.create("summer", 12f, 5f, "rain", 15f)
            val mood = grandpa.controller.getHorseModel()
            // Hunger is raised before eating, so the eat animation both resets it and picks the
            // hungry, grumpy branch.
            mood.setHunger(0.9f)
            grandpa.controller.playEatAnimation()
            // The delta of 0 demands exactly 0.05 after eating.
            assertEquals(0.05f, mood.hunger(), 0f)
            val scene = grandpa.controller.getCurrentScript() as ActorScript
            // Ticks until the started scene stops, so the captured lines hold all of its states.
            grandpa.tickWhile(300) { scene.isRunning }
        }
        assertTrue(lines.toString(), lines.any { it.contains("setState(GUN") })
    }

    @Test
    fun leavingTheHouseIsASpecialAnimation() {
        val grandpa = GrandpaMain.create("summer", 12f, 22f, "no", 0f)
        grandpa.controller.playWellScene()
        val scene = grandpa.controller.getCurrentScript() as ActorScript
        // Waits for state id 501 of the well scene. The special-animation flag must be set there
        // and cleared once the scene ends.
        grandpa.tickWhile(60) { scene.stateId() != 501 }
        assertTrue(grandpa.controller.isInSpecialAnimation())
        grandpa.tickWhile(900) { scene.isRunning }
        assertFalse(grandpa.controller.isInSpecialAnimation())
    }

    @Test
    fun workoutStartedInPlaceStandsAtPoint8Or9OrBetweenPoints0And2() {
        // Set only when a run lands between points 0 and 2. Later iterations then return at once,
        // and the final assert fails if no run out of 100 ever got there.
        var between = false
        repeat(100) {
            if (between) return@repeat
            val grandpa = GrandpaMain.create("summer", 12f, 25f, "no", 0f)
            grandpa.controller.playWorkoutScene(1)
            val actor = (grandpa.controller.getCurrentScript() as ActorScript).actor
            val graph = grandpa.world.pathGraph()
            fun gap(a: Vector2, b: Vector2) = hypot(a.x - b.x, a.y - b.y)
            val place = Vector2(actor.worldX, actor.worldZ)
            // A workout standing at point 8 or 9 is accepted, and the loop goes on to a fresh
            // world.
            if (gap(place, graph.pointAt(8)) < 0.01f || gap(place, graph.pointAt(9)) < 0.01f) return@repeat
            val (p0, p2) = graph.pointAt(0) to graph.pointAt(2)
            // A point lies on the segment only when the two partial distances add up to the whole.
            // For example, with p0 (0,0), p2 (10,0) and place (4,0), 4 + 6 = 10.
            assertEquals(gap(p0, p2), gap(p0, place) + gap(place, p2), 0.01f)
            between = true
        }
        assertTrue(between)
    }
}
